/*
 * Static helpers that request a URL over HTTP, read the body as text and parse it as a JSON
 * object. Each call builds its own DefaultHttpClient. connectJSON and connectJSONbyPost report
 * failure with an empty JSONObject, connectJSONString reports it with null, and connect returns
 * nothing. Protocol, I/O and JSON errors are caught and turned into these results instead of being
 * thrown.
 */
package service;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RestClient {
	
	//Following is to translate response stream to string
	private static String convertStreamToString(InputStream is) {
	     
	    // Joins lines without their breaks and uses the platform default charset. A read error
	    // prints the trace and returns whatever was read before it, and the stream is closed
	    // either way.
	    String line = "";
	    StringBuilder total = new StringBuilder();
	     
	    // Wrap a BufferedReader around the InputStream
	    BufferedReader rd = new BufferedReader(new InputStreamReader(is));
	 
	    // Read response until the end
	    try {
	        while ((line = rd.readLine()) != null) { 
	            total.append(line); 
	        }
	    } catch (IOException e) {
	        e.printStackTrace();
	    }finally{
	        try {
	            is.close();
	        } catch (IOException e) {
	            e.printStackTrace();
	        }
	    }
	     
	    // Return full string
	    return total.toString();
	}
	
	//To send GET request
    public static JSONObject connectJSON(String urlToConnect){
        // Starts empty, so a response without an entity also returns {}; callers cannot tell a
        // failure from an empty reply.
        JSONObject jData = new JSONObject();
         
        HttpClient httpclient = new DefaultHttpClient();
         
        HttpGet httpGet = new HttpGet(urlToConnect);
 
        String xml ="";
         
        try {
            HttpResponse httpResponse = httpclient.execute(httpGet);
            HttpEntity httpEntity = httpResponse.getEntity();
             
            if(httpEntity != null){
                InputStream is = httpEntity.getContent();        
                // The helper has already closed the stream, so the stream is closed even when the
                // JSON parsing below throws.
                xml = convertStreamToString(is).trim();
                jData = new JSONObject(xml);
                is.close();
            }
        } catch (JSONException e) {
            jData = new JSONObject();
        } catch (ClientProtocolException e) {
            jData = new JSONObject();
        } catch (IOException e) {
        	jData = new JSONObject();
        }
        // Also runs after each caught failure, so the client's connections are released before
        // returning.
        httpclient.getConnectionManager().shutdown();
         
        return jData;
    }
    
  //To send GET request
    public static String connectJSONString(String urlToConnect) {
        JSONObject jData= null;
         
        HttpClient httpclient= new DefaultHttpClient();
        // Stays null when the response has no entity, which gives the same result as a failure.
        String xml= null;
        HttpGet httpGet= new HttpGet(urlToConnect);
 
        try {
            HttpResponse httpResponse= httpclient.execute(httpGet);
            HttpEntity httpEntity= httpResponse.getEntity();
             
            if(httpEntity != null){
                InputStream is= httpEntity.getContent();        
                xml = convertStreamToString(is);
                jData= new JSONObject(xml);
                is.close();
                // Returns the parsed object's own serialization rather than the raw body, so a
                // reply of {"a": 1} comes back as {"a":1}.
                xml= jData.toString();
            }
        } catch (JSONException e) {
            xml= null;
        } catch (ClientProtocolException e) {
        	xml= null;
        } catch (IOException e) {
        	xml= null;
        }
        httpclient.getConnectionManager().shutdown();
        
        return xml;
    }
    
    //To send POST request
    public static JSONObject connectJSONbyPost(String urlToConnect, HttpEntity content){
        // POST counterpart of connectJSON: the given entity becomes the request body, and failures
        // or a missing response entity give an empty JSONObject in the same way.
        JSONObject jData = new JSONObject();
         
        HttpClient httpclient = new DefaultHttpClient();
         
        HttpPost httpPost= new HttpPost(urlToConnect);
 
        String xml ="";
         
        try {
        	httpPost.setEntity(content);
            HttpResponse httpResponse = httpclient.execute(httpPost);
            HttpEntity httpEntity = httpResponse.getEntity();
             
            if(httpEntity != null){
                InputStream is = httpEntity.getContent();        
                xml = convertStreamToString(is).trim();
                jData = new JSONObject(xml);
                is.close();
            }
        } catch (JSONException e) {
            jData = new JSONObject();
        } catch (ClientProtocolException e) {
            jData = new JSONObject();
        } catch (IOException e) {
        	jData = new JSONObject();
        }
        httpclient.getConnectionManager().shutdown();
         
        return jData;
    }
 
    //connect to a json link to fetch data
    public static void connect(String urlToConnect){
        // Sends a GET and parses the body as a JSON object, but returns nothing. The parsed
        // object, its key array and the added sample entry exist only inside this method. A body
        // that is not a JSON object ends the method at the empty JSONException catch.
        HttpClient httpclient = new DefaultHttpClient();
         
        HttpGet httpGet = new HttpGet(urlToConnect);
 
        try {
            HttpResponse httpResponse = httpclient.execute(httpGet);
            HttpEntity httpEntity = httpResponse.getEntity();
             
            if(httpEntity != null){
                InputStream is = httpEntity.getContent();
                //in this phase we receive the data from json link
                // so to get that data I convert it to string
                String xml = convertStreamToString(is);
                 
                //now we have the data in the string and we translate it to
                //a json object
                JSONObject jData = new JSONObject(xml);
                //get keys from json object
                JSONArray keys = jData.toJSONArray(jData.names());
                 
                //the keys are iterated but not used
                for(int i=0; i<keys.length(); i++){
                }
                 
                 
                //put a sample entry into the object
                jData.put("sample key", "sample value");
                 
                
                is.close();
            }
        } catch (IOException e) {
        } catch (JSONException e) {
        }
    }

}
