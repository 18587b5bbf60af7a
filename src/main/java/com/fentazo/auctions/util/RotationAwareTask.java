package com.fentazo.auctions.util;

import android.app.Activity;
import android.os.AsyncTask;

/**
 * A simple AsyncTask that is aware of it's activity and can survive
 * rotations.  To use Subclass this class and override these methods as you
 * normally would for an AsyncTask.  To reattach to an activity call 
 * attach() on your Task instance.
 * 
 * The difference between this task and a regular AsyncTask is that this task
 * stores its containing activity.  
 * 
 *
 * @param <T> the type of the containing activity
 * @param <S> the type of the 'Params' generic for the task
 * @param <U> the type of the 'Progress' generics for the task
 * @param <V> the type of the 'Result' generic for the task
 */
public abstract class RotationAwareTask<T extends Activity, S, U, V> extends AsyncTask<S,U,V> {

    /**
     * Null between detach() and attach(). Callbacks must check getActivity() before use.
     */
    private T mActivity;
    private V mResult;
    private Exception mError;

    public RotationAwareTask(T activity){
        this.mActivity = activity;
    }

    public void attach(T activity){
        this.mActivity = activity;
    }

    public void detach(){
        this.mActivity = null;
    }

    public T getActivity(){
        return this.mActivity;
    }

    /**
     * The result and error are kept on the task, so an activity that reattaches after completion
     * can still read them.
     */
    protected void setResult(V result){
        this.mResult = result;
    }

    protected void setError(Exception e){
        this.mError = e;
    }

    /**
     * A task that completes with a null result and no error reports false here.
     */
    public boolean hasResult() {
        return mError != null || mResult != null;
    }

    public V getResult(){
        return mResult;
    }

    public Exception getError(){
        return mError;
    }
}
