/*
 * Wraps a calendar REST service, reached over HTTP with Basic authentication, and hands each call
 * to an AsyncTask so the network work runs off the calling thread. The static entry points start a
 * task with arguments in a fixed order: user, password, server, then the call-specific ids. Each
 * task's doInBackground builds the resource path and sends it through makeGetRequest or
 * makeDelRequest. It then parses the JSON reply and writes the outcome into static state on
 * SmartWatchExtensionService, SmartWatchPreferenceActivity or AppointmentManager. Loading
 * appointments stores the list first and then starts one participant task per appointment.
 */
package de.fentaro.smartwatch.gWserver;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.util.Log;

import de.fentaro.smartwatch.extension.SmartWatchExtensionService;
import de.fentaro.smartwatch.extension.SmartWatchPreferenceActivity;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.auth.BasicScheme;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.json.JSONObject;

public class RestServiceConnector {

    /**
     * The value is in milliseconds (300000). Both request methods apply it to connection setup and
     * to each socket read.
     */
    private final static int TIME_OUT = 5 * 60 * 1000; // HTTP connection and socket timeout of 5 min.

    /**
     * Every URL is login_server + REST_SERVICE + rest_method. Because this path starts with "/",
     * login_server must hold the scheme and host with no trailing slash.
     */
    public final static String REST_SERVICE = "/genesisrest.svc/v3.0/";
    public final static String REST_SERVICE_USER_SELF = "user/self";

    /**
     * Only these columns are requested for appointments, through PARAM_APP_FIELDS.
     */
    private static final String[] APPOINTMENT_FIELDS = {"END_DT","START_DT","KEYWORD","GISDESCRIPTION","OWNERNAME","WHOLEDAY","NOTES2","INSERTUSER"};
    /**
     * Static initializers run in textual order, so APPOINTMENT_FIELDS must stay above this line or
     * join would get null. The value is
     * "fields=END_DT,START_DT,KEYWORD,GISDESCRIPTION,OWNERNAME,WHOLEDAY,NOTES2,INSERTUSER".
     */
    private static final String PARAM_APP_FIELDS = "fields="+join(",", APPOINTMENT_FIELDS);
    private static final String[] ADDRESS_FIELDS = {"NAME","CHRISTIANNAME"};

    /**
     * Appends the delimiter after every piece except the last. For example, "," with {"A","B","C"}
     * gives "A,B,C", and no pieces give "".
     */
    private static String join(String delimiter, String ... pieces)
    {
        StringBuilder sb = new StringBuilder();
        for(int i = 0; i < pieces.length; ++i){
            sb.append(pieces[i] + ((i != pieces.length -1 )?delimiter:""));
        }
        return sb.toString();
    }

    /**
     * Returns true at the first network whose state is CONNECTED. It returns false when the
     * service or the network list is null, or when no network is connected. None of the request
     * methods here call it, so callers must check it themselves.
     */
    public static boolean isConnected(Context ctx){
        ConnectivityManager con_man  = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (con_man != null){
            NetworkInfo[] net_info = con_man.getAllNetworkInfo();
            if (net_info != null){
                for (int i = 0; i < net_info.length; i++)
                    if (net_info[i].getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
            }
        }
        return false;
    }



    /**
     * Starts a GetUserSelfTask that requests REST_SERVICE_USER_SELF with
     * login_user and login_pw as BasicAuthentication credentials, and runs answered on the UI
     * thread once the server has answered.
     */
    public static void getUserSelf(final String login_user, final String login_pw, final String login_server, final Runnable answered) throws Exception {
        // onPostExecute runs on the UI thread after doInBackground, and it calls answered both on
        // success and on failure (result null). The callback should therefore read
        // SmartWatchPreferenceActivity.isLoginCorrect rather than the result.
        final GetUserSelfTask<Void> userSelfTask = new GetUserSelfTask<Void>() {
            @Override
            protected void onPostExecute(String result) {
                answered.run();
            }
        };
        // The argument order here must match params[0] to params[3] in
        // GetUserSelfTask.doInBackground.
        userSelfTask.execute(login_user, login_pw, login_server, REST_SERVICE_USER_SELF);
    }

    /**
     * Starts a GetAppointmentParticipantsTask that loads the participants
     * of the appointment app_id.
     */
    public static void getAppointmentParticipants(final String login_user, final String login_pw, final String login_server, final String app_id) throws Exception {
        // There is no callback, so the outcome is visible only through AppointmentManager once the
        // task has finished.
        final GetAppointmentParticipantsTask<Void> participantsTask = new GetAppointmentParticipantsTask<Void>();
        participantsTask.execute(login_user, login_pw, login_server, app_id);
    }

    /**
     * intervalStart and intervalEnd are put into the query string as given, so they must already
     * be in a form the server accepts there.
     */
    public static void getAllAppointmentsAndParticipants(final String login_user, final String login_pw, final String login_server, String userOID, String intervalStart, String intervalEnd) throws Exception {
        final GetAppointmentsAndParticipantsTask<Void> appTask = new GetAppointmentsAndParticipantsTask<Void>();
        appTask.execute(login_user, login_pw, login_server,userOID, intervalStart, intervalEnd);
    }

    /**
     * The DELETE result is returned from doInBackground, but no handler reads it, so the caller
     * gets no feedback.
     */
    public static void deleteAppointment(final String login_user, final String login_pw, final String login_server, final String app_id) throws Exception {
        final DeleteAppointmentTask<Void> task = new DeleteAppointmentTask<Void>();
        task.execute(login_user, login_pw, login_server, app_id);
    }

    public static void deleteParticipantFromAppointment(final String login_user, final String login_pw, final String login_server, final String app_id,final String part_id) throws Exception {
        final DeleteParticipantFromAppointmentTask<Void> task = new DeleteParticipantFromAppointmentTask<Void>();
        task.execute(login_user, login_pw, login_server, app_id,part_id);
    }

    /**
     * Returns the response body on any 2xx status and the text "HTTP response status: N" on other
     * statuses. It returns null for an empty user or server, or when anything throws. Callers
     * cannot tell a status text from a body without parsing: a 401 yields "HTTP response status:
     * 401", which a JSON parser then rejects.
     */
    public static String makeGetRequest (String login_user, String login_pw, String login_server, String rest_method) {

        BufferedReader rd = null;
        String result = null;

        // check login_user and login_server is not empty
        if ("".equals(login_user) || "".equals(login_server)) {
            return result;
        }

        try {
            // A new client is created for each call, so no connection or cookie state is shared
            // between requests.
            HttpClient httpclient = new DefaultHttpClient();
            HttpGet httpget = new HttpGet(login_server + REST_SERVICE+rest_method);
            Log.d("CASwatch", "REST-Request: " + login_server + REST_SERVICE+rest_method);

            // The timeouts go into the client's parameter set, and the same object is attached to
            // the request.
            HttpParams params = httpclient.getParams();
            params.setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, TIME_OUT);
            params.setParameter(CoreConnectionPNames.SO_TIMEOUT, TIME_OUT);
            params.setParameter("Accept-Charset", HTTP.UTF_8);
            httpget.setParams(params);

            // add authentication header
            UsernamePasswordCredentials creds = new UsernamePasswordCredentials(login_user, login_pw);

            // The Authorization header is built up front from the UTF-8 encoded credentials, so
            // the first request already carries it without waiting for a 401 challenge. false
            // selects the server header, not the proxy header.
            httpget.setHeader(BasicScheme.authenticate(creds, HTTP.UTF_8, false));

            HttpResponse response = httpclient.execute(httpget);
            StatusLine statusLine = response.getStatusLine();
            int statusCode = statusLine.getStatusCode();
            if (statusCode >= 200 && statusCode <= 299) {
                rd = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
                StringBuffer strbuffer = new StringBuffer();
                String line = "";
                // readLine strips line breaks, so a multi-line body is joined into one line. JSON
                // still parses because line breaks in it are only whitespace.
                while ((line = rd.readLine()) != null) {
                    strbuffer.append(line);
                }
                rd.close();
                result = strbuffer.toString();
            }
            else {
                Log.d("CASwatch", "HTTP response status: "+statusCode);
                result = "HTTP response status: "+statusCode;
            }

        } catch (Exception e) {
            // The exception is only logged, and result stays null because it is assigned only
            // after a response has been fully read.
            Log.d("CASwatch", e.getMessage(), e);
        } finally {
            // The finally block closes the reader if an exception hit while reading. Closing a
            // reader that is already closed has no effect.
            if (rd != null) {
                try { rd.close(); } catch (Exception e) {
                    Log.d("CASwatch", e.getMessage(), e);
                }
            }
        }

        return result;
    }


    /**
     * Mirrors makeGetRequest but sends DELETE, with the same null, body and status-text results. A
     * change to one method usually has to be made in the other as well.
     */
    public static String makeDelRequest(String login_user, String login_pw, String login_server, String rest_method) {
        BufferedReader rd = null;
        String result = null;

        // check if login_user or login_server are empty - if yes, then return null
        if ("".equals(login_user) || "".equals(login_server))
            return result;

        try {
            HttpClient httpclient = new DefaultHttpClient();
            HttpDelete httpdelete = new HttpDelete(login_server + REST_SERVICE+rest_method);
            Log.d("CASwatch", "REST-Request: " + login_server + REST_SERVICE+rest_method);

            HttpParams params = httpclient.getParams();
            params.setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, TIME_OUT);
            params.setParameter(CoreConnectionPNames.SO_TIMEOUT, TIME_OUT);
            params.setParameter("Accept-Charset", HTTP.UTF_8);
            httpdelete.setParams(params);

            // add authentication to header
            UsernamePasswordCredentials creds = new UsernamePasswordCredentials(login_user, login_pw);

            httpdelete.setHeader(BasicScheme.authenticate(creds, HTTP.UTF_8, false));

            HttpResponse response = httpclient.execute(httpdelete);
            StatusLine statusLine = response.getStatusLine();
            int statusCode = statusLine.getStatusCode();
            if (statusCode >= 200 && statusCode <= 299) {
                rd = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
                StringBuffer strbuffer = new StringBuffer();
                String line = "";
                while ((line = rd.readLine()) != null) {
                    strbuffer.append(line);
                }
                rd.close();
                result = strbuffer.toString();
            }
            else {
                Log.d("CASwatch", "HTTP response status: "+statusCode);
                result = "HTTP response status: "+statusCode;
            }

        } catch (Exception e) {
            Log.d("CASwatch", e.getMessage(), e);
        } finally {
            if (rd != null) {
                try { rd.close(); } catch (Exception e) {
                    Log.d("CASwatch", e.getMessage(), e);
                }
            }
        }

        return result;
    }

    public static void getAddress (String login_user, String login_pw, String login_server, String addressGGUID) {

        String rest_method = "type/address/"+addressGGUID;

        // process result
        GWAddress g_address = new GWAddress("put json response string here!");

        if (!g_address.isValid()) {

        }

        return;
    }

    public static void getResource (Context context, String login_user, String login_pw, String login_server, String resourceGGUID) {

        String rest_method = "resource/"+resourceGGUID;

        // process result
        GWResource g_resource = new GWResource("json");

        if (!g_resource.isValid()) {

        }

        return;
    }

    /**
     * 1: GET the user self resource with a BasicAuthentication-Header of login_user and login_pw
     * 2: store the user's OID, GGUID and e-mail address in SmartWatchExtensionService
     * 3: set SmartWatchPreferenceActivity.isLoginCorrect depending on the success
     */
    public static class GetUserSelfTask<T> extends AsyncTask<String, Void, String> {

        /**
         * params holds user, password, server and the REST method, in that order.
         */
        @Override
        protected String doInBackground(String... params) {
            try  {
                // get user self
                String json_response_string = makeGetRequest(params[0], params[1], params[2], params[3]);
                // A null or status-text response makes this constructor throw. The catch block
                // then marks the login as failed.
                JSONObject json_user = new JSONObject(json_response_string).getJSONObject("fields");


                // These static fields are written one after another. If a later getString throws,
                // USER_ID and USER_GGUID may already hold new values while isLoginCorrect is set
                // to false.
                SmartWatchExtensionService.USER_ID = json_user.getString("OID");
                SmartWatchExtensionService.USER_GGUID = json_user.getString("GGUID");
                String mail_address = json_user.getString("EMAILADDRESS");

                if(mail_address.contains("<")){
                    SmartWatchExtensionService.EMAIL = mail_address.substring(mail_address.indexOf("<")+1,mail_address.indexOf(">"));
                }
                else{
                    SmartWatchExtensionService.EMAIL = mail_address;
                }


                // Set only after all three fields have been read and stored.
                SmartWatchPreferenceActivity.isLoginCorrect =true;

                return json_response_string;

            } catch (Exception e) {
                Log.d("CASwatch", "Login mit Benuterdaten konnte nicht durchgeführt werden");
                SmartWatchPreferenceActivity.isLoginCorrect = false;
                return null;
            }


        }
    }

    /**
     * 1: GET the participants of the appointment params[3]
     * 2: process the result
     * 3: store the participants in the AppointmentManager
     */
    public static class GetAppointmentParticipantsTask<T> extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            String json_response_string = null;
            try {
                // params[3] is the appointment id. It is also the key used when the participants
                // are stored.
                String rest_method = String.format("type/appointment/%s/participant/full", params[3]);

                // request participant fields
                json_response_string = makeGetRequest(params[0], params[1], params[2], rest_method);

                // process response
                ArrayList<GWParticipant> p_list = GWParticipant.participantsFromJson(json_response_string);
                // save participants
                if(p_list != null){
                    // Nothing is stored when the list is null.
                    AppointmentManager.setParticipantsByAppointmentID(p_list, params[3]);
                }
                else{
                    Log.d("CASwatch", "participants-ArrayList was null!");
                }

            }
            catch (Exception e) {
                Log.d("CASwatch", e.getMessage(), e);
                // Any failure, including in parsing or storing, makes the task return null even if
                // a response was received.
                json_response_string = null;
            }
            return json_response_string;
        }

    }

    /**
     * 1: GET the appointments of the team filter params[3] within the given interval
     * 2: process the result
     * 3: store the appointments in the AppointmentManager
     * 4: call getAppointmentParticipants for every appointment
     */
    public static class GetAppointmentsAndParticipantsTask<T> extends AsyncTask<String, Void, String> {
        /**
         *
         * @param params
         * -params[0] = login_user
         * -params[1] = login_pw
         * -params[2] = login_server
         * -params[3] = userOID
         * -params[4] = intervalStart
         * -params[5] = intervalEnd
         */
        @Override
        protected String doInBackground(String... params) {
            try {

                // interval all
                String intervall_range = String.format("interval-start=%s&interval-end=%s", params[4], params[5]);

                // For example, userOID "7", start "S" and end "E" give
                // "type/appointment/full?team-filter=7&interval-start=S&interval-end=E&order-by=START_DT&fields=END_DT,...".
                String rest_method = "type/appointment/full?team-filter=" + params[3] + "&" + intervall_range + "&order-by=START_DT&" + PARAM_APP_FIELDS;

                // request all appointment fields
                String aResponse = makeGetRequest(params[0], params[1], params[2], rest_method);

                // Null covers empty credentials and exceptions. A non-2xx status text is not null
                // and goes on to appointmentsFromJson.
                if (aResponse == null) {
                    Log.d("CASwatch", "could not load appointments: aResponse=null");
                    return "aResponse=null";
                }
                // process appointment fields
                ArrayList<GWAppointment> a_list = GWAppointment.appointmentsFromJson(aResponse);

                // error check
                if (a_list == null){
                    Log.d("CASwatch", "could not load appointments: a_list=null");
                    return "a_list=null";
                }

                // sets apps
                AppointmentManager.setAppointments(a_list);

                // get participants for all apps list
                for (GWAppointment a : a_list) {
                    // Each appointment starts its own task, so n appointments cause n further GET
                    // requests, keyed by the appointment's gguid.
                    getAppointmentParticipants(params[0], params[1], params[2], a.gguid);
                }
            }
            catch (Exception e) {
                Log.d("CASwatch", e.getMessage(), e);
            }
            // Returns a short reason text for the two early exits, and null on success or on an
            // exception.
            return null;
        }
    }
    public static class DeleteAppointmentTask<T> extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            String result = null;
            try {
                // The result is the body, a status text, or null, as makeDelRequest produced it.
                String rest_method = "type/appointment/"+params[3];
                result = makeDelRequest(params[0],params[1],params[2],rest_method);
            } catch (Exception e){
                Log.d("CASwatch", "HTTP-DELETE hat nicht geklappt", e);
            }

            return result;
        }
    }

    public static class DeleteParticipantFromAppointmentTask<T> extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            String result = null;
            try {
                // For example, appointment "A" and participant "P" give
                // "type/appointment/A/participant/P".
                String rest_method = "type/appointment/"+params[3];
                rest_method += "/participant/"+params[4];
                result = makeDelRequest(params[0], params[1], params[2], rest_method);
                Log.d("CASwatch","HTTP-DELETE response:"+result);
            } catch (Exception e){
                Log.d("CASwatch", "HTTP-DELETE hat nicht geklappt", e);
                result = null;
            }

            return result;
        }
    }

}
