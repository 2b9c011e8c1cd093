/*
 * Part of the replacement database server used by the tests and the README (see StubServer): the
 * LOBs and arrays of one session. Written from what the driver reads and writes
 * (jdbc/AbstractGaussLob, jdbc/inner/GaussLobHelper, jdbc/inner/message/FetchLobData* and
 * SaveLobData*, GaussResultSetImpl.getArray, GaussConnectionImpl.createArrayOf).
 */
package stubserver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.sql.Array;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * LOB values sent in rows (inline locators, or locators the client fetches with FETCH_LOB), LOBs
 * uploaded with SAVE_LOB and bound by their 16-byte locator, and arrays in both directions.
 */
final class Lobs {
    /** the largest LOB sent inside its locator; larger ones are fetched in chunks */
    static final int INLINE_MAX = 4000;

    /** the size of the head of a locator: total size, locator type, flags */
    static final int HEAD_SIZE = 12;

    /** the driver's offset of the element type in an array */
    static final int ELEMENT_TYPE_BASE = 20000;

    private final Session session;

    /** LOB data by id: uploads, and values of results the client still may fetch */
    private final Map<Integer, Lob> lobs = new HashMap<>();

    private int nextId = 1;

    /** The data of a LOB and the statement it belongs to. */
    private static final class Lob {
        final int stmtId;
        final boolean upload;
        final ByteArrayOutputStream data = new ByteArrayOutputStream();

        Lob(int stmtId, boolean upload) {
            this.stmtId = stmtId;
            this.upload = upload;
        }
    }

    Lobs(Session session) {
        this.session = session;
    }

    /**
     * The locator sent in a row for a LOB value of a statement: total size, locator type, flags,
     * then either the data itself (type 0, flags 0) or the id the client asks FETCH_LOB for (type 1,
     * flags 1).
     */
    byte[] locator(int stmtId, byte[] data) {
        if (data.length <= INLINE_MAX) {
            return ByteBuffer.allocate(HEAD_SIZE + data.length).order(session.order).putInt(data.length).putInt(0)
                .putInt(0).put(data).array();
        }
        Lob lob = new Lob(stmtId, false);
        lob.data.write(data, 0, data.length);
        int id = nextId++;
        lobs.put(id, lob);
        return ByteBuffer.allocate(HEAD_SIZE + 4).order(session.order).putInt(data.length).putInt(1).putInt(1)
            .putInt(id).array();
    }

    /** Forgets the LOBs of a statement's results, and its uploads too when it is closed. */
    void release(int stmtId, boolean uploads) {
        lobs.values().removeIf(lob -> lob.stmtId == stmtId && (uploads || !lob.upload));
    }

    private Lob lob(int id) throws SQLException {
        Lob lob = lobs.get(id);
        if (lob == null) {
            throw new SQLException("LOB " + id + " does not exist", "HY000", 1);
        }
        return lob;
    }

    /**
     * FETCH_LOB: statement id, the most bytes wanted, the offset, the locator; answers the length,
     * whether this is the end (1) or more follows (0), and the bytes.
     */
    void fetch(Session.Request req) throws IOException, SQLException {
        ByteBuffer b = req.body;
        Wire.skip(b, 4);
        int max = b.getInt();
        int offset = b.getInt();
        Wire.skip(b, HEAD_SIZE);
        byte[] data = lob(b.getInt()).data.toByteArray();
        int len = Math.max(0, Math.min(max, data.length - offset));
        session.reply(req, session.newOut().putInt(len).putInt(offset + len >= data.length ? 1 : 0)
            .put(Arrays.copyOfRange(data, offset, offset + len)).pad4());
    }

    /**
     * SAVE_LOB: statement id (-1 before the first execute: one is allocated and answered), chunk
     * length, the LOB state the server gave last (total size, LOB type, entry id -1 for a new LOB,
     * last id), the chunk; answers the statement id and the new state.
     */
    void save(Session.Request req) throws IOException, SQLException {
        ByteBuffer b = req.body;
        short stmtId = b.getShort();
        Wire.skip(b, 2);
        byte[] chunk = new byte[b.getInt()];
        b.getInt();
        int lobType = b.getInt();
        int id = b.getInt();
        b.getInt();
        b.get(chunk);
        if (stmtId == -1) {
            stmtId = (short) session.newStmt(stmtId).id;
        }
        Lob lob;
        if (id == -1) {
            id = nextId++;
            lob = new Lob(stmtId, true);
            lobs.put(id, lob);
        } else {
            lob = lob(id);
        }
        lob.data.write(chunk, 0, chunk.length);
        session.reply(req, session.newOut().putShort(stmtId).put(0).put(0).putInt(lob.data.size()).putInt(lobType)
            .putInt(id).putInt(id));
    }

    /**
     * The value bound for a LOB parameter: the 16 bytes are the state SAVE_LOB answered last (total
     * size, LOB type, entry id, last id); an empty LOB was never uploaded and has entry id -1.
     */
    Object resolve(int type, byte[] locator) {
        int id = ByteBuffer.wrap(locator).order(session.order).getInt(8);
        Lob lob = lobs.get(id);
        if (id != -1 && lob == null) {
            throw new IllegalArgumentException("LOB " + id + " does not exist");
        }
        byte[] data = lob == null ? new byte[0] : lob.data.toByteArray();
        return type == Values.CLOB ? new String(data, StandardCharsets.UTF_8) : data;
    }

    /**
     * The value to bind: an array parameter arrives as the text createArrayOf builds, elements in
     * braces, each quoted with backslash escapes or NULL.
     */
    static Object bindValue(PreparedStatement ps, int index, Object value) throws SQLException {
        if (!(value instanceof String) || !((String) value).startsWith("{")
            || ps.getParameterMetaData().getParameterType(index) != Types.ARRAY) {
            return value;
        }
        String text = (String) value;
        List<String> elements = new ArrayList<>();
        int i = 1;
        while (i < text.length() - 1) {
            if (text.charAt(i) == '"') {
                StringBuilder element = new StringBuilder();
                for (i++; text.charAt(i) != '"'; i++) {
                    if (text.charAt(i) == '\\') {
                        i++;
                    }
                    element.append(text.charAt(i));
                }
                elements.add(element.toString());
                i++;
            } else {
                int end = text.indexOf(',', i) < 0 ? text.length() - 1 : text.indexOf(',', i);
                String word = text.substring(i, end).trim();
                elements.add("NULL".equalsIgnoreCase(word) ? null : word);
                i = end;
            }
            i++;
        }
        return elements.toArray();
    }

    /** The driver's type of the elements of an array, by the H2 name of the array or element type. */
    static int elementType(String typeName) {
        if (typeName.startsWith("INTEGER") || typeName.startsWith("SMALLINT") || typeName.startsWith("TINYINT")) {
            return Values.INTEGER;
        }
        if (typeName.startsWith("BOOLEAN")) {
            return Values.BOOLEAN;
        }
        return typeName.startsWith("CHARACTER(") ? Values.CHAR : Values.VARCHAR;
    }

    /**
     * An array as the content of a LOB: element count, array type (not read by the driver), element
     * type + 20000, 0; per element 0, the offset of its value (-1 for null), the size of the value,
     * 0; then the values: 4-byte integers (booleans as 1/0) or text.
     */
    static byte[] arrayData(Array array, ByteOrder order) throws SQLException {
        int type = elementType(array.getBaseTypeName());
        Object[] elements = (Object[]) array.getArray();
        byte[][] values = new byte[elements.length][];
        int size = 16 + 16 * elements.length;
        for (int i = 0; i < elements.length; i++) {
            Object e = elements[i];
            if (e instanceof Boolean) {
                e = (Boolean) e ? 1 : 0;
            }
            if (e != null) {
                values[i] = type == Values.INTEGER || type == Values.BOOLEAN
                    ? ByteBuffer.allocate(4).order(order).putInt(((Number) e).intValue()).array()
                    : e.toString().getBytes(StandardCharsets.UTF_8);
                size += values[i].length;
            }
        }
        ByteBuffer b = ByteBuffer.allocate(size).order(order);
        b.putInt(elements.length).putInt(0).putInt(type + ELEMENT_TYPE_BASE).putInt(0);
        int offset = 16 + 16 * elements.length;
        for (byte[] value : values) {
            b.putInt(0).putInt(value == null ? -1 : offset).putInt(value == null ? 0 : value.length).putInt(0);
            offset += value == null ? 0 : value.length;
        }
        for (byte[] value : values) {
            if (value != null) {
                b.put(value);
            }
        }
        return b.array();
    }
}
