/*
 * A bound Android service that polls a cloud backend and pushes the results to listener callbacks
 * registered by its client. Calling setRespondListener starts the cycle: handler message 0 loads
 * the vehicle group list and the online counts, and runnable r then repeats every 10 seconds. Each
 * run of r requests vehicles for the selected group (once setVehListener has set one) and alarms,
 * and on every eleventh run it requests online counts again. The group list is turned into a tree
 * of Node roots on a worker thread and kept in the static vehicleTreeDataList. State shared across
 * these requests includes groupId, the posTime and vehicleTime cursors, the plates map and the
 * accumulated mapOnline map.
 */
package com.aldetia.company.service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;

import com.galravio.api.TrackingRequest;
import com.galravio.bean.Node;
import com.galravio.company.interfas.AlarmResult;
import com.galravio.company.interfas.CloudEmuResult;
import com.galravio.company.interfas.CloudSearchResult;
import com.galravio.company.interfas.OnLineResult;
import com.galravio.company.interfas.VehCloudResult;
import com.galravio.util.ToastUtil;
import com.aldetia.api.CloudRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.util.LogUtil;

/**
 * Description: polls vehicle groups, vehicles, alarms and online counts from the cloud
 */
public class EmuVehCloudService extends Service {

    /**
     * The worker thread that builds the group tree; message 0 waits on it before requesting the
     * groups again, and it is replaced on each successful group response.
     */
    public static Thread getEmuThread;
    /**
     * Holds only the root groups (fVehGroupID == -1); descendants are reachable only through the
     * parent Node passed to their constructors. It is static, so it outlives the instance until
     * onDestroy clears it.
     */
    public static List<Node> vehicleTreeDataList = new ArrayList<Node>();
    private Context context;
    private EmuVehCloudBinder binder = new EmuVehCloudBinder();
    /**
     * Rebuilt on every vehicle response, keyed by each vehicle's "a" value in the order the server
     * sent them; a repeated key keeps its first position but takes the later object.
     */
    private LinkedHashMap<String, JSONObject> mapVeh;
    /**
     * Remembers the "c" value per "a" key from full loads only, and is kept across group changes
     * so that a later full load can detect a changed value.
     */
    private Map<String, String> plates = new HashMap<String, String>();
    private OnLineResult onlineResult;
    /**
     * Accumulates across online-count responses; each groupId entry is overwritten with its latest
     * "(onLine/total)" text.
     */
    private Map<String, String> mapOnline = new HashMap<String, String>();
    /**
     * Counts runs of r since the last online-count refresh; it cycles 0..10, so the refresh
     * happens on every eleventh run.
     */
    private int alarmCount = 0;
    private CloudEmuResult emuResult;
    private AlarmResult alarm;
    private JSONObject object;
    private String groupId;
    private VehCloudResult vCloudResult;
    /**
     * An empty posTime means no full load has been stored for the current group; setVehListener
     * resets both cursors to empty.
     */
    private String posTime = "";
    private String vehicleTime = "";
    private CloudSearchResult vCloudSearchResult;
    private String charSeq;
    private JSONArray arrayEmus;


    /**
     * Clients bind to the service, then call getService to reach the listener setters directly in
     * the same process.
     */
    public class EmuVehCloudBinder extends Binder {
        public EmuVehCloudService getService() {
            return EmuVehCloudService.this;
        }
    }

    /**
     * START_NOT_STICKY tells the system not to recreate the service after killing it; the polling
     * is driven by binding and setRespondListener, not by start intents.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The same binder instance is returned to every client.
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Kept as the Context passed to every CloudRequest call; it is set here, so requests must
        // not be issued before onCreate.
        context = this;
    }

    /**
     * Created with the no-argument constructor during field initialisation, so it runs on the
     * looper of the thread that creates the service. It dispatches by message code: 0 group tree
     * plus online counts, 1 vehicles, 2 alarms, 3 search.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                // Wait until the previous group-tree thread has finished
                while (getEmuThread != null && ((getEmuThread == null) || getEmuThread.isAlive())) {

                }
                getEmuArray();
                // Query online counts per group
                getEmuVehOnline();
            } else if (msg.what == 1) {
                // Sent by r only when groupId is non-empty, and directly by setVehListener.
                getVehiclesArray();
            } else if (msg.what == 2) {
                getAlarmInfo();
            } else if (msg.what == 3) {
                getSearchVeh();
            }
        }
    };

    /**
     * Query vehicle and alarm information
     */
    private Runnable r = new Runnable() {
        // Each run re-posts itself 10 seconds later, so the loop continues until onDestroy removes
        // it. Example: runs 1 to 10 raise alarmCount from 0 to 10; run 11 sees 10, resets it and
        // refreshes online counts, about every 110 seconds.
        @Override
        public void run() {
            if (!TextUtils.isEmpty(groupId)) {
                handler.sendEmptyMessage(1);
            }
            if (alarmCount == 10) {
                alarmCount = 0;
                // Called directly rather than through a message, so the online request goes out on
                // this run before the alarm message is handled.
                getEmuVehOnline();
            } else {
                alarmCount++;
            }
            handler.sendEmptyMessage(2);
            handler.postDelayed(r, 10000);
        }
    };

    /**
     * Query vehicle group information
     */
    private void getEmuArray() {
        // The group request carries no parameters; an empty map is still passed.
        HashMap<String, String> map = new HashMap<String, String>();
        CloudRequest.sendRecordRequest(context, "app/App/getVehGroups2.json", map, new TrackingRequest.SuccessResponseListener() {
            @Override
            public void onResponse(String arg0) {
                try {
                    // The list is emptied as soon as any response is parsed, including a flag-0
                    // response, so readers see an empty list until the worker thread adds roots
                    // again.
                    vehicleTreeDataList.clear();
                    object = new JSONObject(arg0);
                    // A flag of 0 shows the server's msg text; any flag other than 0 or 1 does
                    // nothing further.
                    if (object.optInt("flag") == 0) {
                        ToastUtil.showShort(object.optString("msg"));
                    } else if (object.optInt("flag") == 1) {
                        arrayEmus = new JSONArray(object.optString("obj"));
                        // An empty array is reported as type 0 at once; the worker thread that
                        // follows then loops zero times and sends nothing.
                        if (arrayEmus.length() == 0 && emuResult != null) {
                            emuResult.content(0, arrayEmus);
                        }
                        // Builds the tree off the handler thread. Each level scans the whole array
                        // for children of the current group, down to eight levels below a root, so
                        // deeper groups are not reached. Example: groups {vehGroupID 5,
                        // fVehGroupID -1} and {vehGroupID 7, fVehGroupID 5} give one root for 5
                        // whose child Node for 7 is created with that root as parent.
                        getEmuThread = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                for (int i = 0; i < arrayEmus.length(); i++) {
                                    JSONObject objEmu = arrayEmus.optJSONObject(i);
                                    // Only groups whose parent id is -1 start a branch; all other
                                    // groups are reached only through these roots.
                                    if (objEmu.optInt("fVehGroupID") == -1) {
                                        Node node = new Node(null, objEmu.optString("vehGroupName"),
                                                objEmu.optInt("vehGroupID"), objEmu.optInt("fVehGroupID"),
                                                objEmu.optInt("subVehicleCount"), objEmu.optInt("vehicleCount"));

                                        int vehGid = objEmu.optInt("vehGroupID");
                                        for (int l = 0; l < arrayEmus.length(); l++) {
                                            JSONObject objData1 = arrayEmus.optJSONObject(l);
                                            if (objData1.optInt("fVehGroupID") == vehGid) {
                                                Node node1 = new Node(node, objData1.optString("vehGroupName"),
                                                        objData1.optInt("vehGroupID"), objData1.optInt("fVehGroupID"),
                                                        objData1.optInt("subVehicleCount"), objData1.optInt("vehicleCount"));

                                                int vehGid1 = objData1.optInt("vehGroupID");
                                                for (int m = 0; m < arrayEmus.length(); m++) {
                                                    JSONObject objData2 = arrayEmus.optJSONObject(m);
                                                    if (objData2.optInt("fVehGroupID") == vehGid1) {
                                                        Node node2 = new Node(node1, objData2.optString("vehGroupName"),
                                                                objData2.optInt("vehGroupID"), objData2.optInt("fVehGroupID"),
                                                                objData2.optInt("subVehicleCount"), objData2.optInt("vehicleCount"));

                                                        int vehGid2 = objData2.optInt("vehGroupID");
                                                        for (int n = 0; n < arrayEmus.length(); n++) {
                                                            JSONObject objData3 = arrayEmus.optJSONObject(n);
                                                            if (objData3.optInt("fVehGroupID") == vehGid2) {
                                                                Node node3 = new Node(node2, objData3.optString("vehGroupName"),
                                                                        objData3.optInt("vehGroupID"), objData3.optInt("fVehGroupID"),
                                                                        objData3.optInt("subVehicleCount"), objData3.optInt("vehicleCount"));

                                                                int vehGid3 = objData3.optInt("vehGroupID");
                                                                for (int o = 0; o < arrayEmus.length(); o++) {
                                                                    JSONObject objData4 = arrayEmus.optJSONObject(o);
                                                                    if (objData4.optInt("fVehGroupID") == vehGid3) {
                                                                        Node node4 = new Node(node3, objData4.optString("vehGroupName"),
                                                                                objData4.optInt("vehGroupID"), objData4.optInt("fVehGroupID"),
                                                                                objData4.optInt("subVehicleCount"), objData4.optInt("vehicleCount"));

                                                                        int vehGid4 = objData4.optInt("vehGroupID");
                                                                        for (int p = 0; p < arrayEmus.length(); p++) {
                                                                            JSONObject objData5 = arrayEmus.optJSONObject(p);
                                                                            if (objData5.optInt("fVehGroupID") == vehGid4) {
                                                                                Node node5 = new Node(node4, objData5.optString("vehGroupName"),
                                                                                        objData5.optInt("vehGroupID"), objData5.optInt("fVehGroupID"),
                                                                                        objData5.optInt("subVehicleCount"), objData5.optInt("vehicleCount"));

                                                                                int vehGid5 = objData5.optInt("vehGroupID");
                                                                                for (int q = 0; q < arrayEmus.length(); q++) {
                                                                                    JSONObject objData6 = arrayEmus.optJSONObject(q);
                                                                                    if (objData6.optInt("fVehGroupID") == vehGid5) {
                                                                                        Node node6 = new Node(node5, objData6.optString("vehGroupName"),
                                                                                                objData6.optInt("vehGroupID"), objData6.optInt("fVehGroupID"),
                                                                                                objData6.optInt("subVehicleCount"), objData6.optInt("vehicleCount"));

                                                                                        int vehGid6 = objData6.optInt("vehGroupID");
                                                                                        for (int r = 0; r < arrayEmus.length(); r++) {
                                                                                            JSONObject objData7 = arrayEmus.optJSONObject(r);
                                                                                            if (objData7.optInt("fVehGroupID") == vehGid6) {
                                                                                                Node node7 = new Node(node6, objData7.optString("vehGroupName"),
                                                                                                        objData7.optInt("vehGroupID"), objData7.optInt("fVehGroupID"),
                                                                                                        objData7.optInt("subVehicleCount"), objData7.optInt("vehicleCount"));

                                                                                                int vehGid7 = objData7.optInt("vehGroupID");
                                                                                                for (int s = 0; s < arrayEmus.length(); s++) {
                                                                                                    JSONObject objData8 = arrayEmus.optJSONObject(s);
                                                                                                    if (objData8.optInt("fVehGroupID") == vehGid7) {
                                                                                                        // The ninth level is created with node7 as parent
                                                                                                        // but is not kept in a local variable, since no
                                                                                                        // deeper scan follows.
                                                                                                        new Node(node7, objData8.optString("vehGroupName"),
                                                                                                                objData8.optInt("vehGroupID"), objData8.optInt("fVehGroupID"),
                                                                                                                objData8.optInt("subVehicleCount"), objData8.optInt("vehicleCount"));
                                                                                                    }
                                                                                                }
                                                                                            }
                                                                                        }
                                                                                    }
                                                                                }
                                                                            }
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                        // The root is added after all its descendants have been
                                        // created, so each list entry holds a fully built branch.
                                        vehicleTreeDataList.add(node);
                                    }
                                    // The callback fires once, after the last element has been
                                    // visited, whether or not that element was a root. It receives
                                    // the raw array, not the tree. An empty array is reported as
                                    // type 0 (no vehicles) before this thread starts.
                                    if (i == arrayEmus.length()-1) {
                                        if (emuResult != null) {
                                            emuResult.content(1,arrayEmus);
                                        }
                                    }
                                }
                            }
                        });
                        getEmuThread.start();
                    }
                    // object is shared by the group, vehicle and search responses, and each
                    // response replaces it with its own parse.
                    object = null;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new TrackingRequest.ErrorResponseListener() {
            @Override
            public void onErrorResponse(String arg0) {
                ToastUtil.showShort(arg0);
            }
        });
    }

    /**
     * Register the group, online and alarm listeners and start polling
     */
    public void setRespondListener(CloudEmuResult emuResult, OnLineResult onlineResult, AlarmResult alarm) {
        // Listeners may be null; every callback site checks for null before calling.
        this.emuResult = emuResult;
        this.onlineResult = onlineResult;
        this.alarm = alarm;
        // The group tree and online counts are requested at once, and the first run of r follows
        // one second later. Each call posts r again, so two calls run two interleaved 10-second
        // loops.
        handler.sendEmptyMessage(0);
        handler.postDelayed(r, 1000);
    }

    /**
     * Query vehicle information
     */
    private void getVehiclesArray() {
        // Empty posTime and vehicleTime ask for a full load; the values stored after the first
        // full load ask for updates.
        Map<String, String> params = new HashMap<String, String>();
        params.put("groupId", groupId);
        params.put("posTime", posTime);
        params.put("vehicleTime", vehicleTime);
        CloudRequest.sendRecordRequest(context, "app/App/LoadVehicles.json", params,
                new TrackingRequest.SuccessResponseListener() {
                    @Override
                    public void onResponse(String arg0) {
                        try {
                            object = new JSONObject(arg0);
                            JSONObject objArray = object.optJSONObject("obj");
                            if (object.optInt("flag") == 1) {
                                JSONArray carArray = object.optJSONObject("obj").optJSONArray("data");
                                // A fresh map per response, so the listener receives only the
                                // vehicles in this reply, whether full or incremental.
                                mapVeh = new LinkedHashMap<String, JSONObject>();
                                int type = 1;
                                for (int i = 0; i < carArray.length(); i++) {
                                    mapVeh.put(carArray.getJSONObject(i).optString("a"),
                                            carArray.getJSONObject(i));
                                    // On a full load, put stores the new "c" value and returns the
                                    // previous one for that key, or null if the key is new; on an
                                    // update nothing is stored and plate is null.
                                    String plate = TextUtils.isEmpty(posTime) ? plates.put(carArray.getJSONObject(i).optString("a"), carArray.getJSONObject(i).optString("c")) : null;
                                    // Example: plates holds "P1" for a key from an earlier full
                                    // load and this load brings "P2"; put returns "P1", which
                                    // differs, so type becomes 3. A new key returns null and
                                    // leaves type at 1.
                                    if (plate != null && !plate.equals(carArray.getJSONObject(i).optString("c"))) type = 3;
                                }

                                // When the reply has no vehicles, the listener is not called and
                                // the cursors stay empty, so the next run asks for a full load
                                // again.
                                if (vCloudResult != null && mapVeh.size() > 0) {
                                    // The counts are passed in the fixed order total, online,
                                    // offline, expired.
                                    int[] count = {
                                            objArray.optInt("allVehicleTotal"),
                                            objArray.optInt("onLineCount"),
                                            objArray.optInt("offLineCount"),
                                            objArray.optInt("expireCount")};
                                    // Mode 1 marks the first full load of a group (mode 3 when a
                                    // plate differs from the one the last full load gave), and mode
                                    // 2 marks an update built on the stored times. The times are
                                    // stored only on that first load.
                                    if (TextUtils.isEmpty(posTime)) {
                                        posTime = object.optJSONObject("obj").optString("pmt");
                                        vehicleTime = object.optJSONObject("obj").optString("vmt");
                                        vCloudResult.content(type, mapVeh, count);
                                    } else {
                                        vCloudResult.content(2, mapVeh, count);
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new TrackingRequest.ErrorResponseListener() {
                    @Override
                    public void onErrorResponse(String arg0) {
                        System.out.println(arg0);
                    }
                });
    }

    /**
     * Register the vehicle listener for a group and reload its vehicles
     */
    public void setVehListener(VehCloudResult vCloudResult, String groupId) {
        // Setting groupId also enables message 1 on each run of r.
        this.vCloudResult = vCloudResult;
        this.groupId = groupId;
        // Clearing the cursors makes the next vehicle reply a full load, reported as mode 1 or 3.
        this.posTime = "";
        this.vehicleTime = "";
        // Loads the new group at once instead of waiting up to 10 seconds for the next run of r.
        handler.sendEmptyMessage(1);
    }

    /**
     * Query alarm of the vehicle
     */
    private void getAlarmInfo() {
        Map<String, String> params = new HashMap<String, String>();
        // updateTime is always sent empty, so each poll sends the same request.
        params.put("updateTime", "");
        CloudRequest.sendRecordRequest(context, "http/Monitor/AlarmQuery.json", params, new TrackingRequest.SuccessResponseListener() {
            @Override
            public void onResponse(String arg0) {
                try {
                    JSONObject objAlarm = new JSONObject(arg0);
                    // optString turns a numeric flag of 1 into "1", so either form of the flag
                    // passes.
                    if (objAlarm.optString("flag").equals("1")) {
                        JSONArray alarmAll = objAlarm.optJSONObject("obj").optJSONArray("alarm");
                        if (alarmAll != null) {
                            // The alarm listener is called only when at least one alarm is
                            // returned, always with type 0; an empty or missing list leaves
                            // earlier results unchanged.
                            if (alarmAll.length() > 0) {
                                if (alarm != null) {
                                    alarm.content(0, alarmAll);
                                }
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new TrackingRequest.ErrorResponseListener() {
            @Override
            public void onErrorResponse(String arg0) {
                ToastUtil.showShort(arg0);
            }
        });
    }

    /**
     * Query device and vehicle status
     */
    private void getEmuVehOnline() {
        // The status count request carries no parameters; it runs once on startup and then from r
        // every eleventh run.
        HashMap<String, String> map = new HashMap<String, String>();
        CloudRequest.sendRecordRequest(context, "app/App/AddUpVehicleStatusCount.json", map,
                new TrackingRequest.SuccessResponseListener() {

                    @Override
                    public void onResponse(String arg0) {
                        try {
                            JSONObject objOnline = new JSONObject(arg0);
                            if (objOnline.optString("flag").equals("1")) {
                                JSONArray array1 = objOnline.optJSONObject("obj").optJSONArray("groupList");
                                for (int i = 0; i < array1.length(); i++) {
                                    JSONObject jsonObject = array1.optJSONObject(i);
                                    // Groups whose total is "0" are skipped, so they get no new
                                    // entry in mapOnline.
                                    if (!jsonObject.optString("total").equals("0")) {
                                        // Example: onLine 3 and total 10 are stored as "(3/10)"
                                        // under that groupId.
                                        mapOnline.put(jsonObject.optString("groupId"),
                                                "(" + jsonObject.optString("onLine") + "/" + jsonObject.optString("total") + ")");
                                    }
                                }

                                if (onlineResult != null) {
                                    // The four totals are joined with "*" in the order vehicles,
                                    // online, offline, expired; for example 12, 8, 3 and 1 give
                                    // "12*8*3*1".
                                    String count = objOnline.optJSONObject("obj").optString("allVehicleCount") + "*";
                                    count = count + objOnline.optJSONObject("obj").optString("allOnlineCount") + "*";
                                    count = count + objOnline.optJSONObject("obj").optString("allOffLineCount") + "*";
                                    count = count + objOnline.optJSONObject("obj").optString("allExpiredCount");
                                    // The whole accumulated map is passed, not just the groups
                                    // from this reply.
                                    onlineResult.content(0, mapOnline, count);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new TrackingRequest.ErrorResponseListener() {
                    @Override
                    public void onErrorResponse(String arg0) {
                        ToastUtil.showShort(arg0);
                    }
                });
    }

    /**
     * A search runs once per call; it is not part of the 10-second loop.
     */
    public void setSearchListener(CloudSearchResult vCloudSearchResult, String charSeq) {
        this.vCloudSearchResult = vCloudSearchResult;
        this.charSeq = charSeq;
        handler.sendEmptyMessage(3);
    }

    private void getSearchVeh() {
        Map<String, String> params = new HashMap<String, String>();
        // charSeq is sent as given, including null or empty.
        params.put("charSeq", charSeq);
        CloudRequest.sendRecordRequest(context, "app/App/SearchVehicle.json", params, new TrackingRequest.SuccessResponseListener() {
            @Override
            public void onResponse(String arg0) {
                try {
                    object = new JSONObject(arg0);
                    if (object.optString("flag").equals("1")) {
                        if (vCloudSearchResult != null) {
                            // A successful search is always reported as type 1 with the obj array,
                            // which is null if obj is missing or not an array.
                            vCloudSearchResult.Content(1, object.optJSONArray("obj"));
                        }
                    } else {
                        // Any flag other than "1" shows the server's msg text and does not call
                        // the listener.
                        ToastUtil.showShort(object.optString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new TrackingRequest.ErrorResponseListener() {
            @Override
            public void onErrorResponse(String arg0) {
                ToastUtil.showShort(arg0);
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The static tree list is emptied here because it outlives this instance.
        vehicleTreeDataList.clear();
        // Stops the polling loop; because r re-posts itself on each run, removing the pending copy
        // ends it.
        handler.removeCallbacks(r);
        LogUtil.d("--->VehileService");
    }
}
