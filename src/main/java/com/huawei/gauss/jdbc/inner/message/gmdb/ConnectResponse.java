/*
 * Decodes the server's reply to the connect request. When the inherited decoding calls
 * decodeGmdbBodyMsg, it reads a connection ID and then a length-prefixed block of challenge bytes,
 * in that order, and stores both for the getters. Before decoding, connectionID is 0 and
 * challengeCodes is null.
 */
package com.huawei.gauss.jdbc.inner.message.gmdb;

import com.huawei.gauss.channel.DefaultCHandlerContext;
import com.huawei.gauss.jdbc.GaussConnection;
import com.huawei.gauss.jdbc.GaussInfo;

import java.nio.ByteBuffer;

/**
 * gmdb连接响应
 */
public class ConnectResponse extends AbstractCommonResponse
{
    /**
     * gmdb的ConnectionID<br>
     */
    private int connectionID;
    
    /**
     * gmdb的密码学挑战数据
     */
    private byte[] challengeCodes;
    
    /**
     * 创建一个响应
     * @param ddsConnection 连接
     * @param context 上下文
     */
    public ConnectResponse(GaussConnection ddsConnection, DefaultCHandlerContext<?> context)
    {
        super(ddsConnection, context);
    }

    /* (non-Javadoc)
     * @see com.huawei.gauss.jdbc.inner.message.gmdb.AbstractCommonResponse#decodeGmdbBodyMsg(java.nio.ByteBuffer, com.huawei.gauss.jdbc.GaussInfo)
     */
    @Override
    void decodeGmdbBodyMsg(ByteBuffer buffer, GaussInfo ddsInfo)
    {
        // GMDB的ConnectID
        connectionID = buffer.getInt();
        
        // 密码学挑战数据
        int challengeLen = buffer.getShort();
        // The length comes from a signed short: bytes 0x00 0x10 give 16, while a negative value
        // makes this allocation throw NegativeArraySizeException.
        byte[] tempChallengCodes = new byte[challengeLen];
        // Fills the whole array and advances the position; it throws BufferUnderflowException if
        // fewer than challengeLen bytes remain.
        buffer.get(tempChallengCodes);
        // The field is set only after the full read succeeds, so a failed read never leaves a
        // partly filled array stored.
        challengeCodes = tempChallengCodes;
    }

    /** 获取challengeCodes
     * @return the challengeCodes
     */
    public byte[] getChallengeCodes()
    {
        // Returns the stored array itself, so callers share it.
        return challengeCodes;
    }

    /** 获取connectionID
     * @return the connectionID
     */
    public int getConnectionID()
    {
        return connectionID;
    }

    /* (non-Javadoc)
     * @see com.huawei.gauss.jdbc.inner.message.gmdb.AbstractMessage#getMessageType()
     */
    @Override
    public int getMessageType()
    {
        return 134807809;
    }
    
    /**
     * 连接响应无需设置固定头和可选头
     */
    @Override
    protected void fixAndOptionHeadValue()
    {
        // 无需实现
    }

    /* (non-Javadoc)
     * @see com.huawei.gauss.jdbc.inner.message.gmdb.AbstractMessage#getMessageTypeName()
     */
    @Override
    public String getMessageTypeName()
    {
        return "ConnectResponse";
    }
}
