/*
 * Closes streams, socket channels and JDBC statements, result sets and connections without
 * throwing, finds the host's IPv4 address and checks configuration paths. Each close helper skips
 * a null argument and passes any failure to ExceptionUtil.handleUnThrowException. getLocalIp scans
 * the network interfaces through setLocalIp, which stores the first usable address in the static
 * sLocalIp; later calls return that value directly. validPath throws an illegal-argument
 * SQLException for a bad path and otherwise returns normally.
 */
package com.huawei.gauss.util;

import com.huawei.gauss.exception.ExceptionUtil;

import java.io.Closeable;
import java.io.IOException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.nio.channels.SocketChannel;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Enumeration;
import java.util.regex.Pattern;

/****************************************
 * Gauss IO Tools
 *****************************************/
public class IOUtils {
    private IOUtils() {
    }

    /**
     * Close input stream quietly.
     *
     * @param input The input stream need to be closed.
     */
    public static void closeQuietly(Closeable input) {
        try {
            if (input != null) {
                input.close();
            }
        } catch (IOException ioe) {
            ExceptionUtil.handleUnThrowException("Exception occur when close inputStream", ioe);
        } finally {
            input = null;
        }
    }

    /**
     * Close socketChannel quietly.
     *
     * @param channel The socketChannel need to be closed.
     */
    public static void closeQuietly(SocketChannel channel) {
        try {
            if (channel != null) {
                channel.close();
            }
        } catch (IOException ioe) {
            ExceptionUtil.handleUnThrowException("Exception occur when close socketChannel", ioe);
        } finally {
            channel = null;
        }
    }

    /**
     * get local ip
     */
    public static final String getLocalIp() {
        // Cached result, which is never recomputed once set. This includes the loopback fallback
        // stored after a SocketException.
        if (sLocalIp != null) {
            return sLocalIp;
        } 
        try {
            Enumeration<NetworkInterface> allNetInterfaces = NetworkInterface.getNetworkInterfaces();  
            // When no interfaces are reported, loopback is returned without being cached, so a
            // later call scans again.
            if (allNetInterfaces == null) {
                return LOCAL_DEFUALT_IP;
            }

            while (allNetInterfaces.hasMoreElements()) {  
                NetworkInterface netInterface = allNetInterfaces.nextElement();   
                Enumeration<InetAddress> addresses = netInterface.getInetAddresses();  
                setLocalIp(addresses);

                // setLocalIp sets sLocalIp only on a match, so a non-null value here means this
                // interface supplied the address.
                if (sLocalIp != null) {
                    break;
                }   
            } 
        } catch (SocketException exp) {
            sLocalIp = LOCAL_DEFUALT_IP;
        }
        
        return sLocalIp;
    }

    /**
     * Close statement quietly.
     *
     * @param statement Statement
     */
    public static void closeStatementQuietly(Statement statement) {
        try {
            if (statement != null) {
                statement.close();
            }
        } catch (Exception e) {
            ExceptionUtil.handleUnThrowException("Exception occur when close statement", e);
        }
    }

    /**
     * Close resultset quietly.
     *
     * @param rSet resultset
     */
    public static void closeResultsetQuietly(ResultSet rSet) {
        try {
            if (rSet != null) {
                rSet.close();
            }
        } catch (Exception e) {
            ExceptionUtil.handleUnThrowException("Exception occur when close resultset", e);
        }
    }

    /**
     * Close connection quietly.
     *
     * @param conn connection
     */
    public static void closeConnectionQuietly(Connection conn) {
        try {
            if (conn != null) {
                conn.close();
            }
        } catch (Exception e) {
            ExceptionUtil.handleUnThrowException("Exception occur when close resultset", e);
        }
    }

    /**
     * valid filepath
     *
     * @param path the path to check
     * @throws SQLException
     */
    public static void validPath(String path) throws SQLException {
        if (path == null){
            throw ExceptionUtil.illegalJDBCArgumentException("config path is null");
        }
        // An empty path is accepted without further checks.
        if("".equals(path)) {
            return;
        }
        // Rejects a path that mixes slash and backslash, that begins with '-', or that holds any
        // character other than letters, digits, '_', '-', '\', '/', '.' and ':'. For example,
        // "C:\conf\a.ini" passes, while "/etc/my conf" fails on the space.
        if((path.contains("/") && path.contains("\\"))
            || path.startsWith("-")
            || !(Pattern.matches(FILEPATH_PATTERN,path))) {
            throw ExceptionUtil.illegalJDBCArgumentException("config path is not valid");
        }
    }

    private static void setLocalIp(Enumeration<InetAddress> addresses) {
        while (addresses.hasMoreElements()) {  
            InetAddress ip = addresses.nextElement();  
            if (ip instanceof Inet4Address) {   
                String localIp = ip.getHostAddress();

                if (!LOCAL_DEFUALT_IP.equals(localIp)) {
                    sLocalIp = localIp; 
                    break;
                }
            } 
        }
    }

    private static final String LOCAL_DEFUALT_IP = "127.0.0.1";
    /**
     * Shared cache, read and written by getLocalIp and setLocalIp.
     */
    private static String sLocalIp = null;
    private static final String FILEPATH_PATTERN = "^[a-zA-Z0-9_\\-\\\\/.:]+$";
}
