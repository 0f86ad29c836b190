package com.neusoft.widgetmanager.common.xml;

/**
 * 【Class Name】 IParser <br>
 * 【Description】 解析者的接口<br>
 */
public interface IParser {

    /**
     * 【Method Name】 parse<br>
     * 【Description】 解析文件<br>
     * 
     * @return parsed result，不确定解析者解析完所获得的数据类型，因此设计为object
     */
    public Object parse() throws Exception;
}
