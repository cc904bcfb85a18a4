/*
 * Mutable holder for a request head's seven numeric fields, each filled by its own setter.
 * toString renders them as JSON object text so the head can be embedded in a request. A field that
 * is never set prints as 0.
 */
package com.obtezo.appStatistics.utils;

/**
 * @ClassName: Header
 * @Description: 请求的head，以文本形式放入请求的JSON
 *
 */
public class Header {
	private byte mBasicVer;
	private int mLength;
	private byte mType;
	private short mReserved;
	private long mFirstTransaction;
	private long mSecondTransaction;
	private int mMessageCode;

	public void setBasicVer(byte basicVer) {
		mBasicVer = basicVer;
	}

	public void setLength(int length) {
		mLength = length;
	}

	public void setType(byte type) {
		mType = type;
	}

	public void setReserved(short reserved) {
		mReserved = reserved;
	}

	public void setFirstTransaction(long firstTransaction) {
		mFirstTransaction = firstTransaction;
	}

	public void setSecondTransaction(long secondTransaction) {
		mSecondTransaction = secondTransaction;
	}

	public void setMessageCode(int messageCode) {
		mMessageCode = messageCode;
	}

	@Override
	public String toString() {
		// Built by concatenation, which needs no quoting because every value is numeric. Byte and
		// short values print signed: for example, setType((byte) 200) prints "type":-56.
		return "{\"basicVer\":" + mBasicVer + ",\"length\":" + mLength + ",\"type\":" + mType
				+ ",\"reserved\":" + mReserved + ",\"firstTransaction\":" + mFirstTransaction
				+ ",\"secondTransaction\":" + mSecondTransaction + ",\"messageCode\":" + mMessageCode + "}";
	}
}
