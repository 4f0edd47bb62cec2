package com.belnolix.radioding.Utility;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.HashSet;
import java.util.NoSuchElementException;
import java.util.Scanner;
import java.util.Set;

/**
 * Collects stream lines from M3U files. The set accumulates across parseFile calls and drops
 * duplicate lines.
 */
public class M3U_Parser {
    public Set<String> listStation = new HashSet<>();

    public M3U_Parser() throws Exception {}



    public  class M3UHolder {
        private String[] data;
        private String url[];

        public M3UHolder(String[] data, String[] url) {
            this.data = data;
            this.url = url;
        }

        public int getSize() {
            if (this.url == null) {
                return 0;
            }
            return this.url.length;
        }

        public String getName(int indx) {
            return this.data[indx];
        }

        public String getUrl(int indx) {
            return this.url[indx];
        }
    }
    /**
     * The "\A" delimiter matches only at the start of input, so next() returns the whole stream as
     * one token. An empty stream throws NoSuchElementException, and the method returns "". The
     * stream is closed afterwards.
     */
    public String convertStreamToString(InputStream is) {
        String str = "";
        Scanner scanner = new Scanner(is);
        try {
            str = scanner.useDelimiter("\\A").next();
        } catch (NoSuchElementException e) {
        }
        scanner.close();
        return str;
    }
    /**
     * A missing file adds nothing and returns the set as it already stands.
     */
    public Set<String> parseFile(File file) throws FileNotFoundException
    {
        if (file.exists())
        {
            FileInputStream fis = new FileInputStream(file);
            String str = convertStreamToString(fis);

            // drop comment and #EXTINF lines
            str = str.replaceAll("#.*", "");

            // Splits on CRLF and on a bare LF.
            String array[] = str.trim().split("\\r?\\n");

            for(int i = 0; i < array.length; i++)
            {
                // Keeps any line containing "http" anywhere in it, including "https".
                if (array[i].contains("http"))
                {
                    listStation.add(array[i]);
                }
            }
        }

        return listStation;
    }
}
