/*
 * Runs one HTTP GET or POST on a background thread, then passes the response body or a JSON-shaped
 * error string to a listener. The constructors check the listener, the request type and the POST
 * entity, so doInBackground can rely on them. Only the first URL given to execute is requested.
 * Each run creates its own DefaultHttpClient and shuts down its connection manager before
 * returning.
 */
package service;

import android.os.AsyncTask;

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
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.impl.client.DefaultHttpClient;

public class AsyncInvokeURLTask extends AsyncTask<String, Void, String> {
	//Request type= GET
	public static final int REQUEST_TYPE_GET= 1;
	//Request type= POST
	public static final int REQUEST_TYPE_POST= 2;
	
    private OnPostExecuteListener mPostExecuteListener= null;
    /**
     * Zero only until the constructor assigns it; after validation it holds 1 or 2.
     */
    private int requestType= 0;
    private MultipartEntity postEntity= null;
    
    public AsyncInvokeURLTask(OnPostExecuteListener listener, int requestType, 
    							MultipartEntity postEntity) throws Exception {
    	mPostExecuteListener= listener;
    	this.requestType= requestType;
    	this.postEntity= postEntity;
    	// These checks run after the fields are set, and each failure throws a plain Exception, so
    	// callers must handle Exception whenever they build a task.
    	if(mPostExecuteListener == null) {
    		throw new Exception("PostExeccuteListener cannot be null.");
    	}
    	
    	if( requestType != REQUEST_TYPE_GET && 
    			requestType != REQUEST_TYPE_POST) {
    		throw new Exception("Invalid request type:" + requestType);
    	}
    	
    	// Only POST needs an entity; a GET may be given one, and the GET branch ignores it.
    	if( requestType == REQUEST_TYPE_POST && this.postEntity == null) {
    		throw new Exception("POST request cannot have a null MultipartEntity!");
    	}
    }
    
    /**
     * Package-private shortcut that always builds a GET task with no entity.
     */
    AsyncInvokeURLTask(OnPostExecuteListener listener) throws Exception{
    	this(listener, REQUEST_TYPE_GET, null);
    }
    
    /**
     * Passing REQUEST_TYPE_POST here always throws, because the entity is null; only GET succeeds
     * through this constructor.
     */
    public AsyncInvokeURLTask(OnPostExecuteListener listener, int requestType) throws Exception{
    	this(listener, requestType, null);
    }
    
    @Override
    protected String doInBackground(String... urls) {
    	String xml = "";
        // Making HTTP request
    	HttpClient client= new DefaultHttpClient();
        if(requestType == REQUEST_TYPE_GET) {
			//Create GET request
            HttpGet httpGet = new HttpGet(urls[0]);
            // Preset so that the generic Exception catch below, which assigns nothing, still
            // yields this error reply.
            xml= "{\"error\":\"Exception occoured!\"}";
            try {
    			HttpResponse httpResponse = client.execute(httpGet);
    			HttpEntity httpEntity = httpResponse.getEntity();
    			
                if(httpEntity != null){
                	// The body is trimmed, so a reply of "  {}" becomes "{}".
                	xml = convertStreamToString(httpEntity.getContent()).trim();
                }else{
                	xml = "{\"error\":\"HTTP response entity is null!\"}";
                }
    		} catch (ClientProtocolException e) {
    			xml = "{\"error\":\"ClientProtocolException occoured!\"}";
    		} catch (IOException e) {
    			xml = "{\"error\":\"IOException occoured!\"}";
    		} catch (Exception e) {
    			//do nothing
    		}
		}else if(requestType == REQUEST_TYPE_POST) {
			//Create POST request
			HttpPost httpPost= new HttpPost(urls[0]);
			// The IOException catch in this branch is empty, so an I/O failure returns this preset
			// reply, the same text the GET branch uses.
			xml= "{\"error\":\"IOException occoured!\"}";
			try {
				
				httpPost.setEntity(postEntity);
				HttpResponse httpResponse= client.execute(httpPost);
				HttpEntity httpEntity= httpResponse.getEntity();
				if(httpEntity != null) {
					xml= convertStreamToString(httpEntity.getContent()).trim();
				} else {
					xml= "{\"error\":\"HTTP response entity is null!\"}";
				}
			} catch (ClientProtocolException e) {
    			xml = "{\"error\":\"ClientProtocolException occoured!\"}";
    		} catch (IOException e) {
				
			}
		}
         
        // Reached after either branch. Because the request type is validated, xml is never left as
        // the empty string here.
        client.getConnectionManager().shutdown();
        // return response
        return xml;
    }
    
    @Override
    protected void onPostExecute(String xml) {
         // AsyncTask runs this on the UI thread; the constructor already guarantees a listener.
         if(mPostExecuteListener != null) {
        	 mPostExecuteListener.onPostExecute(xml);
         }
    }
    
    
    /**
     * Joins lines without their breaks, so "a\nb" becomes "ab". A read error returns the same error
     * reply as a failed request, not the text read so far. Uses the platform default charset and
     * always closes the stream.
     */
    private static String convertStreamToString(InputStream is) {
        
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
            return "{\"error\":\"IOException occoured!\"}";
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
    
	//Listener for post execution of AsyncTask class
    public interface OnPostExecuteListener {
    	/**
    	 * Receives the trimmed body or the error string from onPostExecute.
    	 */
    	public abstract void onPostExecute(String result);
    }
}
