package com.huawei.gauss.jdbc.inner;

/**
 * Rewrites JDBC '?' markers into numbered :pN names for the server and leaves markers inside
 * quotes and comments as they are. For example, "a = ? and b = '?'" becomes "a = :p1 and b = '?'",
 * with toServerParameterNo 1.
 */
public class GaussPreparedSql {
    private static final int SINGLE_LINE_COMMENT = 1;
    private static final int MULTI_LINE_COMMNETS = 2;
    private static final int SINGLE_QUOTE = 3;
    private static final int DOUBLE_QUOTE = 4;
    private static final int NORMAL_WORD = 5;

    int toServerParameterNo;
    String toServerSql;

    GaussPreparedSql(String sql) {
        prepareSQLtext(sql);
    }

    static class SqlWord {
        private int sqlWordType;
        private int index;
        private int parameterNo;

        /**
         * 构造函数
         */
        public SqlWord() {
            sqlWordType = 0;
            index = 0;
            // Starts at 1 so the first marker becomes :p1; the final marker count is parameterNo -
            // 1.
            parameterNo = 1;
        }
    }

    /**
     * 解析参数形成发送向服务器的SQL语句
     *
     * @param sql SQL语句
     */
    final void prepareSQLtext(String sql) {
        int sqlLength = sql.length();
        // An extra quarter of capacity covers the longer :pN names. For example, a 100-character
        // SQL reserves 125.
        StringBuilder sb = new StringBuilder(sqlLength + (sqlLength >> 2)); // 处理长度和参数个数相同

        SqlWord sqlWord = new SqlWord();

        String tmpSql = null;
        while (sqlWord.index < sqlLength) {
            tmpSql = checkCurrentChar(sql, sqlWord, sqlLength);
            sb.append(tmpSql);
            // Plain characters and markers are fully handled by checkCurrentChar, so the span
            // parsers are skipped for them.
            if (sqlWord.sqlWordType == NORMAL_WORD) {
                continue;
            }
            tmpSql = isWord(sql, sqlWord, sqlLength);
            sb.append(tmpSql);
        }
        toServerParameterNo = sqlWord.parameterNo - 1;
        toServerSql = sb.toString();
    }

    private String isWord(String sql, SqlWord sqlWord, int sqlLength) {
        String tempSql = null;
        switch (sqlWord.sqlWordType) {
            case SINGLE_LINE_COMMENT:
                tempSql = parseSingleLineComment(sql, sqlWord, sqlLength);
                break;
            case MULTI_LINE_COMMNETS:
                tempSql = parseMultiLineComment(sql, sqlWord, sqlLength);
                break;
            case SINGLE_QUOTE:
                tempSql = parseSingleQuote(sql, sqlWord, sqlLength);
                break;
            case DOUBLE_QUOTE:
                tempSql = parseDoubleQuote(sql, sqlWord, sqlLength);
                break;
            default:
                break;
        }
        return tempSql;
    }

    private String parseDoubleQuote(String sql, SqlWord sqlWord, int length) {
        // 双引号的处理
        StringBuilder sb = new StringBuilder();
        int pos = sqlWord.index;
        while (pos < length) {
            char charNext = sql.charAt(pos);
            sb.append(charNext);
            if (charNext == '\"') {
                break;
            }
            pos++;
        }
        sqlWord.index = pos + 1;
        return sb.toString();
    }

    /**
     * Copies up to and including the closing quote. A doubled quote such as 'a''b' closes and at
     * once reopens the literal, so its text still passes through unchanged. An unterminated
     * literal is copied to the end.
     */
    private String parseSingleQuote(String sql, SqlWord sqlWord, int length) {
        // 单引号的处理
        StringBuilder sb = new StringBuilder();
        int pos = sqlWord.index;
        while (pos < length) {
            char charNext = sql.charAt(pos);
            sb.append(charNext);
            if (charNext == '\'') {
                break;
            }
            pos++;
        }
        sqlWord.index = pos + 1;
        return sb.toString();
    }

    private String parseMultiLineComment(String sql, SqlWord sqlWord, int length) {
        // 多行注释的忽略处理
        StringBuilder sb = new StringBuilder();
        int pos = sqlWord.index;
        while (pos < length) {
            char charNext = sql.charAt(pos);
            sb.append(charNext);
            if (charNext == '*' && pos + 1 < length && sql.charAt(pos + 1) == '/') {
                pos++;
                sb.append(sql.charAt(pos));
                break;
            }
            pos++;
        }
        sqlWord.index = pos + 1;
        return sb.toString();
    }

    private String parseSingleLineComment(String sql, SqlWord sqlWord, int length) {
        // 单行注释的忽略处理
        StringBuilder sb = new StringBuilder();
        int pos = sqlWord.index;
        while (pos < length - 1) {
            char character = sql.charAt(pos);
            sb.append(character);
            if (character == '\r' || character == '\n') {
                break;
            }
            pos++;
        }
        sqlWord.index = pos + 1;
        return sb.toString();
    }

    private String checkCurrentChar(String sql, SqlWord sqlWord, int length) {
        int pos = sqlWord.index;
        String tempSql = null;
        char currentChar = sql.charAt(sqlWord.index);

        if (isSingleLineComment(sql, length, currentChar, pos)) { // 单行注释
            sqlWord.sqlWordType = SINGLE_LINE_COMMENT;
            tempSql = "--";
            sqlWord.index += 2;
        } else if (isMutiLineComments(sql, length, currentChar, pos)) { // 多行注释
            sqlWord.sqlWordType = MULTI_LINE_COMMNETS;
            tempSql = "/*";
            sqlWord.index += 2;
        } else if (currentChar == '\'') { // 单引号
            sqlWord.sqlWordType = SINGLE_QUOTE;
            tempSql = "'";
            sqlWord.index += 1;
        } else if (currentChar == '\"') { // 双引号
            sqlWord.sqlWordType = DOUBLE_QUOTE;
            tempSql = "\"";
            sqlWord.index += 1;
        } else if (currentChar == '?') { // 参数
            tempSql = ":p" + (sqlWord.parameterNo++);
            sqlWord.sqlWordType = NORMAL_WORD;
            sqlWord.index += 1;
        } else {
            tempSql = String.valueOf(currentChar);
            sqlWord.sqlWordType = NORMAL_WORD;
            sqlWord.index += 1;
        }
        return tempSql;
    }

    private boolean isMutiLineComments(String sql, int length, char currentChar, int pos) {
        // The pos + 1 < length check keeps a trailing '/' or '-' from reading past the end.
        return currentChar == '/' && pos + 1 < length && sql.charAt(pos + 1) == '*';
    }

    private boolean isSingleLineComment(String sql, int length, char currentChar, int pos) {
        return currentChar == '-' && pos + 1 < length && sql.charAt(pos + 1) == '-';
    }

    /**
     * 获取Server 端SQL
     *
     * @return Server 端SQL
     */
    public String getToServerSql() {
        return toServerSql;
    }

}
