/*
 * Builds the Socket for a connection: UDS addresses get one from a SocketFactory class named in
 * the properties, and every other address gets the socket behind a newly opened SocketChannel.
 */
package com.huawei.gauss.handler.inner;

import com.huawei.gauss.jdbc.inner.UrlAddress;

import java.lang.reflect.Constructor;
import java.net.Socket;
import java.nio.channels.SocketChannel;
import java.util.Properties;

import javax.net.SocketFactory;

public class GaussSocketFactory{
    
    /**
     * Loads the class named by socketFactory through IOClientImpl's class loader and calls its
     * one-String constructor with socketFactoryArg; an object that is not a SocketFactory yields
     * null, and a missing class or constructor surfaces as the thrown Exception.
     */
    public static SocketFactory getInstance(Properties properties) throws Exception{
        SocketFactory instance = null;
        ClassLoader loader = IOClientImpl.class.getClassLoader();
        Class<?> clazz = loader.loadClass(properties.getProperty("socketFactory"));
        Constructor ct = clazz.getDeclaredConstructor(String.class);
        Object object = ct.newInstance(properties.getProperty("socketFactoryArg"));
        if(object instanceof SocketFactory){
            instance = (SocketFactory)object;
        }
        return instance;
    }
    
    public static Socket createSocket(UrlAddress urlAddress , Properties properties) throws Exception{
        Socket socket;
        if(urlAddress.getUrlType() == UrlAddress.UrlType.UDS){
            SocketFactory socketFactory = GaussSocketFactory.getInstance(properties);
            socket = socketFactory.createSocket();
        }else{
            SocketChannel socketChannel = SocketChannel.open();
            socket = socketChannel.socket();
        }
        return socket;
    }
    
}
