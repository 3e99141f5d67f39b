// Stand-in for the Aliyun short-video SDK and its demo modules (not served): reads JSON into a bean (over Gson).
package com.aliyun.jasonparse;

import com.google.gson.Gson;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Reader;

public class JSONSupportImpl implements JSONSupport {
    private final Gson gson = new Gson();

    @Override
    public <T> T readValue(File file, Class<T> type) throws Exception {
        try (Reader reader = new InputStreamReader(new FileInputStream(file), "UTF-8")) {
            return gson.fromJson(reader, type);
        }
    }
}
