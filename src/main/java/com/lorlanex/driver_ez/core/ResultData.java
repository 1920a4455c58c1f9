/*
 * Generic result wrapper pairing a success flag with a payload of type T. Both are fixed by the
 * constructor and only read afterwards, and toString prints the flag, the error message and the
 * payload.
 */
package com.lorlanex.driver_ez.core;

public class ResultData <T>{

    private boolean mSuccess = false;
    private String mErrorMsg;

    private T result;

    /**
     * result may be null, and toString then prints it as null.
     */
    public ResultData(boolean isSuc, T result){
        this.mSuccess = isSuc;
        this.result = result;
    }

    public boolean ismSuccess() {
        return mSuccess;
    }

    public T getResult() {
        return result;
    }

    public String getmErrorMsg() {
        return mErrorMsg;
    }


    @Override
    public String toString() {
        return "ResultData [mSuccess=" + mSuccess + ", mErrorMsg=" + mErrorMsg + ", result=" + result + "]";
    }


}
