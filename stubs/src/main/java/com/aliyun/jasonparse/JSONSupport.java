// Stand-in for the Aliyun short-video SDK and its demo modules (not served): reads JSON into a bean.
package com.aliyun.jasonparse;

import java.io.File;

public interface JSONSupport {
    <T> T readValue(File file, Class<T> type) throws Exception;
}
