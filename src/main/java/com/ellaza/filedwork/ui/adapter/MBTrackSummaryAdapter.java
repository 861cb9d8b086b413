/*
 * Builds the rows of a list that shows a tracked route point by point, giving each point's time, a
 * start, stop or end marker, its stay or travel duration and a street address. getView picks the
 * row's look from the point's flags and its position, and measures durations against the next
 * point in the list. Addresses are looked up in an in-memory LruCache keyed by the "lon,lat"
 * string. On a miss, an AddressTask posts the coordinates to the reverse-location service, stores
 * the answer in the cache and writes it into whichever row's address view is tagged with the same
 * Locate.
 */
package com.ellaza.filedwork.ui.adapter;

import android.content.Context;
import android.os.AsyncTask;
import android.support.v4.util.LruCache;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.ellaza.filedwork.MBHttpURL;
import com.ellaza.filedwork.R;
import com.ellaza.filedwork.model.bean.parser.ResultBean;
import com.ellaza.filedwork.model.bean.parser.TrackDetailBean;
import com.ellaza.filedwork.model.dao.MGisSharedPreference;
import com.ellaza.filedwork.ui.custom.DashedLine;
import com.ellaza.filedwork.util.DateUtils;
import com.ellaza.filedwork.util.GraphicsUtil;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;

/**
 * 轨迹汇总列表适配器
 */
public class MBTrackSummaryAdapter extends BaseAdapter {
    /**
     * Shared with the caller, not copied; getView reads neighbouring entries from it, so its order
     * must be the route order.
     */
    private ArrayList<TrackDetailBean.Locate> locateList;//轨迹点集合
    private Context context;
    /**
     * Maps a "lon,lat" key to its address text; it is filled from AddressTask threads and read
     * while rows are bound.
     */
    private LruCache<String, String> mMemoryCache;

    private ListView listView;

    public MBTrackSummaryAdapter(Context context, ListView listView, ArrayList<TrackDetailBean.Locate> taskList) {
        this.context = context;
        this.listView = listView;
        this.locateList = taskList;

        // 获取应用程序最大可用内存
        final int maxMemory = (int) Runtime.getRuntime().maxMemory();
        // sizeOf is not overridden, so this limit counts entries, not bytes: a 64 MB heap
        // (67,108,864 bytes) allows up to 3,355,443 cached addresses.
        final int cacheSize = maxMemory / 20;
        mMemoryCache = new LruCache<String, String>(cacheSize);
    }

    @Override
    public int getCount() {
        return locateList != null ? locateList.size() : 0;
    }

    /**
     * Returns the position itself, not the Locate, so callers of getItem get an Integer.
     */
    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * The order of steps matters: point-type styling first, then the stay-time block for middle
     * points, then the first/last-row overrides, each overwriting what came before.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CustomView customView;
        if (convertView == null) {
            customView = new CustomView();
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(R.layout.track_summary_listitem, null);
            convertView.setTag(customView);

        } else {
            customView = (CustomView) convertView.getTag();
        }

        TrackDetailBean.Locate locate = locateList.get(position);

        customView.layoutIcon = (LinearLayout) convertView.findViewById(R.id.track_icon);
        customView.lineFull = (LinearLayout) convertView.findViewById(R.id.track_line_full);
        customView.lineDotted = (DashedLine) convertView.findViewById(R.id.track_line_dotted);

        customView.textTime = (TextView) convertView.findViewById(R.id.text_time);
        customView.textStayTime = (TextView) convertView.findViewById(R.id.text_stay_time);
        customView.textAttendance = (TextView) convertView.findViewById(R.id.text_attendance);

        // Default icon size of 20 x 40 dp; the first and last rows later replace it with
        // wrap_content.
        LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(GraphicsUtil.dip2px(context, 20), GraphicsUtil.dip2px(context, 40));

        customView.textProcessTime = (TextView) convertView.findViewById(R.id.text_process_time);
        layoutParam.gravity = Gravity.CENTER_HORIZONTAL;
        customView.layoutIcon.setLayoutParams(layoutParam);
        customView.layoutIcon.setVisibility(View.VISIBLE);

        String time = DateUtils.msToTime(locate.getTime());
        customView.textTime.setText(time);
        customView.lineDotted.setVisibility(View.VISIBLE);
        customView.lineFull.setVisibility(View.VISIBLE);
        customView.textProcessTime.setVisibility(View.VISIBLE);

        customView.textProcessTime.setVisibility(View.VISIBLE);

        // A point flagged as start is labelled online, drawn with a solid line and given the
        // travel time up to the next point.
        if (locate.isStartPoint()) {  //第一个点显示上线
            customView.textAttendance.setText("上线");
            customView.textStayTime.setVisibility(View.GONE);
            customView.layoutIcon.setBackgroundResource(R.drawable.rect_corner_online);
            customView.lineFull.setVisibility(View.VISIBLE);
            customView.lineDotted.setVisibility(View.GONE);

            // The duration text is set only when a next point exists. Worked example: a 5,400,000
            // ms gap gives hour 1 and min 30, so "行进1小时30分钟"; a 1,500,000 ms gap gives "行进25分钟";
            // leftover seconds are dropped.
            if (position + 1 < locateList.size()) {
                long processTime = locateList.get(position + 1).getTime() - locate.getTime();
                long hour = processTime / (1000 * 60 * 60);
                long min = (processTime % (1000 * 60 * 60)) / (1000 * 60);
                customView.textProcessTime.setText("行进" + (hour > 0 ? (hour + "小时") : "") + min + "分钟");
            }
        } else if (locate.isEndPoint()) {   //终点显示下线
            customView.textAttendance.setText("下线");
            customView.textStayTime.setVisibility(View.GONE);
            customView.layoutIcon.setBackgroundResource(R.drawable.rect_corner_offline);
            customView.lineFull.setVisibility(View.GONE);
            customView.lineDotted.setVisibility(View.VISIBLE);
            // The offline time is filled in whenever a next point exists; the last row hides this
            // text further below.
            if (position + 1 < locateList.size()) {
                long processTime = locateList.get(position + 1).getTime() - locate.getTime();
                long hour = processTime / (1000 * 60 * 60);
                long min = (processTime % (1000 * 60 * 60)) / (1000 * 60);
                customView.textProcessTime.setText("离线" + (hour > 0 ? (hour + "小时") : "") + min + "分钟");
            }
        } else {  //中间点
            // A middle point keeps the online background and solid line, with an empty attendance
            // label.
            customView.layoutIcon.setBackgroundResource(R.drawable.rect_corner_online);
            customView.textAttendance.setText("");
            customView.lineFull.setVisibility(View.VISIBLE);
            customView.lineDotted.setVisibility(View.GONE);

            customView.textStayTime.setVisibility(View.VISIBLE);

            int stopMin = (int) (locate.getStopTime() / 60000);
            customView.textStayTime.setText("停留");

            if (position + 1 < locateList.size()) {
                long processTime = locateList.get(position + 1).getTime() - locate.getTime();
                long hour = processTime / (1000 * 60 * 60);
                long min = (processTime % (1000 * 60 * 60)) / (1000 * 60);
                customView.textProcessTime.setText("行进" + (hour > 0 ? (hour + "小时") : "") + min + "分钟");
            }
        }

        // Replaces the plain "停留" text with the stop time split the same way, e.g. a stop time of
        // 4,200,000 ms shows "停留1小时10分钟".
        if (!locate.isStartPoint() && !locate.isEndPoint()) {  //中间点显示停留时间
            long processTime = (locate.getStopTime());
            long hour = processTime / (1000 * 60 * 60);
            long min = (processTime % (1000 * 60 * 60)) / (1000 * 60);
            customView.layoutIcon.setBackgroundResource(R.drawable.rect_corner_online);
            customView.lineFull.setVisibility(View.VISIBLE);
            customView.textStayTime.setVisibility(View.VISIBLE);
            customView.textStayTime.setText("停留" + (hour > 0 ? (hour + "小时") : "") + min + "分钟");
        }

        double lon = locate.getLon();
        double lat = locate.getLat();
        // The cache key and the request value are the two doubles joined by a comma, so the same
        // coordinates always map to the same key.
        final String lonlat = lon + "," + lat;
        customView.textAddress = (TextView) convertView.findViewById(R.id.text_address);
        // The Locate tag lets AddressTask find this view again when its result arrives, even after
        // the ListView has scrolled.
        customView.textAddress.setTag(locate);
        if (getAddressFromMemoryCache(lonlat) != null) {
            String address = getAddressFromMemoryCache(lonlat);
            customView.textAddress.setText(address);

        } else {
            customView.textAddress.setText("");
            // Each cache miss starts a new request, so binding the same uncached point again
            // before the first reply starts a second request for the same key.
            AddressTask addressTask = new AddressTask(locate);
            addressTask.execute(lonlat);
        }
        customView.textAddress = (TextView) convertView.findViewById(R.id.text_track_address);

        LinearLayout.LayoutParams layoutParam1 = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParam1.gravity = Gravity.CENTER_HORIZONTAL;
        // Position overrides run last: row 0 gets the start image, and the last row gets the end
        // image with both lines and the duration hidden. A one-item list takes only the row 0
        // branch.
        if (position == 0) {
            customView.layoutIcon.setLayoutParams(layoutParam1);
            customView.layoutIcon.setBackgroundResource(R.drawable.img_track_summary_start);
        } else if (position == locateList.size() - 1) {
            customView.layoutIcon.setLayoutParams(layoutParam1);
            customView.layoutIcon.setBackgroundResource(R.drawable.img_track_summary_end);
            customView.lineDotted.setVisibility(View.GONE);
            customView.lineFull.setVisibility(View.GONE);
            customView.textProcessTime.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * Keeps the first address stored for a key; later results for the same key are ignored.
     */
    public void addAddressToMemoryCache(String key, String address) {
        if (getAddressFromMemoryCache(key) == null) {
            mMemoryCache.put(key, address);
        }
    }

    public String getAddressFromMemoryCache(String key) {
        return mMemoryCache.get(key);
    }

    /**
     * Holds the row's views and is attached to the row as its tag, though getView still looks each
     * view up on every call.
     */
    class CustomView {
        LinearLayout layoutIcon;
        DashedLine lineDotted;
        LinearLayout lineFull;
        TextView textTime;
        TextView textStayTime;
        TextView textAddress;
        TextView textProcessTime;
        TextView textAttendance;
    }

    /**
     * Resolves one coordinate string to an address in the background, then writes it to the list
     * on the UI thread.
     */
    class AddressTask extends AsyncTask<String, Integer, String> {

        private String lonlat;
        private String result;
        private TrackDetailBean.Locate locate;
        /**
         * A new client per task; the finally block shuts down its connection manager when the
         * request ends.
         */
        DefaultHttpClient client;

        public AddressTask(TrackDetailBean.Locate locate) {
            this.locate = locate;
        }

        @Override
        protected String doInBackground(String... params) {
            lonlat = params[0];

            //获取地址
            {
                client = new DefaultHttpClient();
                HttpPost httpPost = new HttpPost(MBHttpURL.getInverseLocationUrl());
                MGisSharedPreference share = MGisSharedPreference.getInstance(context);
                String session = share.getString("session_id");
                String token = share.getString("token");

                // The session cookie is added only when both stored values exist; otherwise the
                // request goes without it.
                if (session != null && token != null) {
                    StringBuilder sb = new StringBuilder();
                    sb.append("JSESSIONID=").append(session);
                    sb.append(";").append("token=").append(token);

                    httpPost.setHeader("Cookie", sb.toString());
                }
                httpPost.setHeader("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");

                List<NameValuePair> pairList = new ArrayList<NameValuePair>();
                // The form body holds the single field "latlon" carrying the "lon,lat" string,
                // encoded as UTF-8.
                pairList.add(new BasicNameValuePair("latlon", lonlat));
                try {
                    if (pairList != null) {
                        UrlEncodedFormEntity uefEntity = new UrlEncodedFormEntity(pairList, HTTP.UTF_8);

                        httpPost.setEntity(uefEntity);
                    }

                    HttpResponse response = client.execute(httpPost);
                    HttpEntity entity = response.getEntity();

                    if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                        InputStream is = entity.getContent();

                        BufferedReader br = new BufferedReader(new InputStreamReader(is));
                        StringBuffer sb = new StringBuffer(100);
                        String tempbf;

                        // Lines are joined with no separator, so any line breaks in the reply body
                        // are dropped before parsing.
                        while ((tempbf = br.readLine()) != null) {
                            sb.append(tempbf);
                        }

                        // Turns the text back into bytes with the platform default charset and
                        // decodes them as UTF-8 before the Gson parse.
                        this.result = new String(sb.toString().getBytes(), HTTP.UTF_8);
                        ResultBean result = new Gson().fromJson(this.result, ResultBean.class);
                        // Only successful replies are cached; if getData returns null, toString
                        // throws and the catch below returns "未知".
                        addAddressToMemoryCache(lonlat, result.getData().toString());
                        return result.getData().toString();
                    } else {
                        // A non-200 reply gives null, which onPostExecute ignores, so the address
                        // view keeps its empty text.
                        return null;
                    }

                } catch (Exception e) {
                    // Any failure in the request or parse shows "未知". That value is not cached, so
                    // the next bind of this point tries again.
                    return "未知";
                } finally {
                    client.getConnectionManager().shutdown();
                }
            }

        }

        @Override
        protected void onPostExecute(String address) {
            super.onPostExecute(address);

            // Searches the whole ListView for the view carrying this Locate as its tag. If no
            // visible row has it any more, the result only stays in the cache.
            TextView textAddress = (TextView) listView.findViewWithTag(locate);
            if (textAddress != null && address != null) {
                textAddress.setText(address);
            }
        }
    }

}
