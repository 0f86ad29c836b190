package com.neusoft.widgetmanager.security.codec;

/**
 * 编解码器接口
 * 
 */
public interface ICodec {

	/**
	 * 编码 byte[]-->byte[]
	 * 
	 * @param data
	 *          数据
	 * 
	 * @return 执行结果
	 */
	public byte[] encode(byte[] data);

	/**
	 * 解码 byte[]-->byte[]
	 * 
	 * @param data
	 *          数据
	 * 
	 * @return 执行结果
	 */
	public byte[] decode(byte[] data);
	
	/**
	 * 编码 File-->byte[]
	 * 
	 * @param sFInput
	 *            文件名
	 * @return 编码执行结果
	 */
	public byte[] encode(String sFInput);

	/**
	 * 解码 File-->byte[]
	 * 
	 * @param sFInput
	 *            文件名
	 * @return 解码执行结果
	 */
	public byte[] decode(String sFInput);
}
