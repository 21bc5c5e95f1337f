/*
 * Loads contacts of the given type off the main thread through AsyncTask, and reports the start
 * and the result to an optional listener on the main thread. Subclasses can replace the query by
 * overriding loadContacts, or the delivery by overriding onContactsLoaded.
 */
package com.meltezo.xinwenzhuan.helper;

import android.os.AsyncTask;

import java.util.List;

public class ContactLoadTask extends AsyncTask<Void, Void, List<HContact.Contact>> {
    private ContactLoadListener listener;
    private int contactType;

    public ContactLoadTask(int contactType) {
        this.contactType = contactType;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // The listener must be set before execute(), because onPreExecute runs as soon as the task
        // starts; a listener set later only receives the result.
        if (listener != null) {
            listener.onLoadStart();
        }
    }

    @Override
    protected List<HContact.Contact> doInBackground(Void... voids) {
        return loadContacts(voids);
    }

    protected List<HContact.Contact> loadContacts(Void... voids) {
        return HContact.queryPhoneContacts(contactType);
    }

    @Override
    protected void onPostExecute(List<HContact.Contact> contacts) {
        onContactsLoaded(contacts);
    }

    /**
     * This method calls AsyncTask.onPostExecute itself, so an override that does not call super
     * also skips the listener.
     */
    protected void onContactsLoaded(List<HContact.Contact> contacts) {
        super.onPostExecute(contacts);
        if (listener != null) {
            listener.onLoadResult(contacts);
        }
    }

    public void setListener(ContactLoadListener listener) {
        this.listener = listener;
    }

    public interface ContactLoadListener {
        void onLoadStart();
        void onLoadResult(List<HContact.Contact> contacts);
    }

}
