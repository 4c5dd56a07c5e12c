/*
 * Returns the response body as a string, logging all of it at verbose level, and passes it to
 * onTextSuccess. Also declares three IOException subclasses.
 */
package com.zentero.framework.request.response;

import com.zentero.framework.AppLog;
import com.zentero.framework.request.AsyncResponseHandler;

import java.io.IOException;

import org.apache.http.Header;
import org.apache.http.HttpEntity;

public class TextResponseHandler extends AsyncResponseHandler{

	private static final String TAG = "TextResponseHandler";

	
	public String parseText(Header[] headers,HttpEntity entity){
		String body = getEntityString(entity);
		AppLog.verbose(TAG, body);
		return body;
	}
	
	public void onTextSuccess(Header[] headers,String respText){
		
	}
	

	@Override
	public void onFailed(int statusCode) {
		
	}

	@Override
	public void onSuccess(Header[] headers, Object responseBody) {
		// A null body arrives here as null.
		onTextSuccess(headers, (String)responseBody);
	}

	@Override
	public Object processResponse(Header[] headers,HttpEntity entity){
		return parseText(headers, entity);
	}
	

    /**
     * This is an IOException subclass that is not a key in HttpRequest's error table. If one
     * reaches shouldRetry it is not retried, and it gets code 5 because that lookup uses the exact
     * class.
     */
    public static class TextResponseException extends IOException
    {

		/**
		 * A fixed id keeps serialized instances compatible when the class changes.
		 */
		private static final long serialVersionUID = 4500387650301028238L;

		public TextResponseException()
        {
            
        }

    }
    private static class TextStreamException extends IOException
    {

		private static final long serialVersionUID = -625128459854923234L;

        public TextStreamException()
        {
            
        }

    }


    
    private static class TextMessageException extends IOException
    {

		private static final long serialVersionUID = 8003819574154303043L;

		public TextMessageException(String errorMessage)
        {
            super(errorMessage);
        }

    }

	
}
