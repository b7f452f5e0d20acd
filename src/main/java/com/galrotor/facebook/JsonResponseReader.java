/*
 * Reads a whole input stream into memory and parses it as either a JSON object or a JSON array.
 * When reading or parsing fails, both methods log the stack trace and return null instead of
 * throwing.
 */
package com.galrotor.facebook;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.util.ByteArrayBuffer;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonResponseReader {
	/**
	 * The stream is not closed here, so the caller keeps ownership of it. readJsonArray, by
	 * contrast, closes its stream.
	 */
	public JSONObject readJsonObject(InputStream in) {
	       BufferedInputStream bin = new BufferedInputStream(in);
	       // The buffer starts at 50 bytes and grows as each chunk of up to 512 bytes is appended.
	       // For example, 1200 bytes of input arrive as reads of 512, 512 and 176 bytes.
	       ByteArrayBuffer baf = new ByteArrayBuffer(50);
	       try {
	           int read = 0;
	           byte[] bufByte = new byte[512];
	           while (true) {
	               read = bin.read(bufByte);
	               if (read == -1) {
	                   break;
	               }
	               baf.append(bufByte,0,read);
	           }
	           // The bytes are decoded with the platform default charset.
	           String data = new String(baf.toByteArray());
	           return new JSONObject(data);
	       }catch(JSONException ex) {
	           ex.printStackTrace();
	           return null;
	       }
	       catch(IOException ex) {
	           ex.printStackTrace();
	           return null;
	       }
	}

	public JSONArray readJsonArray(InputStream in) {
	    BufferedReader reader = new BufferedReader(new InputStreamReader(in));
	    StringBuilder sb = new StringBuilder();
	    String line = null;
	    JSONArray jarr = null;
	    try {
	            // readLine drops line terminators. JSON needs no whitespace between tokens, so the
	            // joined text parses the same way.
	            while ((line = reader.readLine()) != null) {
	               sb.append(line);
	            }
	            jarr = new JSONArray(sb.toString());
	    } catch(JSONException ex) {
	            ex.printStackTrace();
	    }catch(IOException ex) {
	            ex.printStackTrace();
	    }


	    // The reader is closed even after a failure, and closing it also closes the underlying
	    // stream.
	    try {
	            reader.close();
	    } catch (IOException e) {
	            e.printStackTrace();
	    }
	    // Null when reading or parsing failed. For example, input of {} is an object rather than
	    // an array, so the parse throws and null is returned.
	    return jarr;
	}
}
