/*
 * Pairs a response code with a text taken from IabHelper.getResponseDesc for that code; a code of
 * zero counts as success and anything else as failure, and toString gives the text.
 */
package com.zalrivex.airapps;

public class IabResult 
{
	int mResponse;
    String mMessage;
    
    public IabResult(int pResponse, String pMessage) 
    {
    	mResponse = pResponse;
        if (pMessage == null || pMessage.trim().length() == 0) mMessage = IabHelper.getResponseDesc(pResponse);
        else mMessage = IabHelper.getResponseDesc(pResponse);
    }
    
    public int getResponse() 
    {
    	return mResponse;
    }
    
    public String getMessage() 
    {
    	return mMessage;
    }
    
    public boolean isSuccess() 
    {
    	return mResponse == 0;
    }
    
    public boolean isFailure() 
    {
    	return !isSuccess();
    }
    
    @Override
    public String toString() 
    {
    	return getMessage();
    }
    
}
