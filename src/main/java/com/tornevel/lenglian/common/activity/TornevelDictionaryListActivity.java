/*
 * Screen for picking one Dictionary entry of the type named by the "data" extra. Entries come
 * first from the local store through WorkDBUtils. Only when that returns nothing are they fetched
 * over HTTP with the current user's token, parsed from a JSON array, saved locally and shown. The
 * search button queries the local store again with the typed text. Tapping a row returns that
 * entry to the caller with result code 222 and closes the screen.
 */
package com.tornevel.lenglian.common.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.tornevel.lenglian.TornevelContext;
import com.tornevel.lenglian.R;
import com.tornevel.lenglian.common.adapter.TornevelDictionaryAdapter;
import com.tornevel.lenglian.common.http.HttpManager;
import com.tornevel.lenglian.common.http.ResultCallback;
import com.tornevel.lenglian.common.model.Dictionary;
import com.tornevel.lenglian.common.view.WinToast;
import com.tornevel.lenglian.main.activity.TornevelBaseActivity;
import com.tornevel.lenglian.user.model.User;
import com.tornevel.lenglian.work.utils.WorkDBUtils;

import java.util.ArrayList;

import org.json.JSONObject;
import org.xutils.common.Callback;

public class TornevelDictionaryListActivity extends TornevelBaseActivity implements View.OnClickListener {

    private EditText editText2;
    private ImageView search_btn;
    private TornevelDictionaryAdapter adapter;
    private ListView listview;
    private String type;
    private User userGlobal;
    /**
     * Holds the entries parsed from the server response. This same list is both saved to the local
     * store and handed to the adapter.
     */
    private ArrayList<Dictionary> data=new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dictionary_list,true);
        // type is used as the title suffix, the hint text, the local query key and the server
        // request parameter.
        type=getIntent().getStringExtra("data");
        setTitle("请选择"+type);
        initView();
        initData();
    }

    private void initView() {
        // Keeps the soft keyboard hidden when the screen opens, even though it has a text field.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        listview=(ListView)findViewById(R.id.dictionary_list);
        editText2=(EditText)findViewById(R.id.editText2);
        search_btn=(ImageView)findViewById(R.id.search_btn);
    }

    private void initData() {
        editText2.setHint("请输入"+type);
        userGlobal = TornevelContext.getInstance().getCurrentUser();
            adapter=new TornevelDictionaryAdapter(TornevelDictionaryListActivity.this);
            search_btn.setOnClickListener(this);
            listview.setAdapter(adapter);
            listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Reads from the adapter's current list, so position refers to whatever the
                    // latest refresh or search put on screen.
                    Dictionary dictionary=adapter.getList().get(position);
                    Intent intent=new Intent();
                    intent.putExtra("data",dictionary);
                    // The caller gets code 222 with the Dictionary under "data". Passing it
                    // through putExtra requires Dictionary to be Serializable or Parcelable.
                    TornevelDictionaryListActivity.this.setResult(222,intent);
                    TornevelDictionaryListActivity.this.finish();
                }
            });
            RefreshDataInBackProcess();
    }

    private void RefreshDataInBackProcess() {

        adapter.addList(WorkDBUtils.getDictionaryList(editText2.getText().toString(), type));
        adapter.notifyDataSetChanged();
        // Local results end the refresh here. The network is used only when the local store has
        // nothing for this type and text.
        if(adapter.getList().size()>0){

        }else {
            // Without a logged-in user, the request is still sent, with an empty token.
            String token = "";
            if (TornevelContext.getInstance().getCurrentUser() != null) {
                token = TornevelContext.getInstance().getCurrentUser().getToken();
            }

            HttpManager.WorkHttp().getDictionary(token, type, new ResultCallback(this) {
                @Override
                public void onSuccess(JSONObject jsonObject) {
                    if (jsonObject != null) {
                        try {
                            // A status of "0" leads to parsing. Any other status shows the
                            // server's errorMsg and changes nothing.
                            if (jsonObject.getString("status").equals("0")) {
                                String result = jsonObject.getString("result");

                                parsingData(getResources().getString(R.string.dictionary_data_null),result);


                            } else {
                                WinToast.toast(TornevelDictionaryListActivity.this, jsonObject.getString("errorMsg"));
                            }
                        } catch (Exception exception) {
                            // A missing key or a JSON parse failure inside parsingData ends here,
                            // and the user sees a generic data-error toast.
                            WinToast.toast(TornevelDictionaryListActivity.this, R.string.system_reponse_data_error);
                        }
                    } else {
                        WinToast.toast(TornevelDictionaryListActivity.this, R.string.system_reponse_null);
                    }
                }

                @Override
                public void onCancelled(Callback.CancelledException cex) {

                }

                @Override
                public void onFinished() {

                }
            });
        }
    }

    public void parsingData( String dataNull,String result) {

        // An empty result, a JSON value that is not an array, and an empty array each show the
        // same dataNull message and add nothing.
        if (TextUtils.isEmpty(result)) {
            WinToast.toast(this, dataNull);
        } else {
            Gson gson = new Gson();
            JsonParser parser = new JsonParser();
            JsonElement el = parser.parse(result);
            if (el.isJsonArray()) {
                JsonArray ja = el.getAsJsonArray();

                if (ja.size() > 0) {
                    for (JsonElement obj : ja) {
                        // Gson maps each array element to a Dictionary by matching field names.
                        Dictionary dictionary = gson.fromJson(obj,Dictionary.class);
                        data.add(dictionary);
                    }
                    // Entries are saved before they are shown, so later searches and visits can
                    // find them in the local store.
                    WorkDBUtils.saveDictionary(data,type);
                    // The adapter is filled only if it is still empty, so a search run while the
                    // request was in flight keeps its results.
                    if (adapter.getList().size() == 0) {
                        adapter.addList(data);
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    WinToast.toast(this, dataNull);
                }
            } else {
                WinToast.toast(this, dataNull);
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.btn_back:
                finish();
                break;
            case R.id.search_btn:
                // The list is cleared first so the search results replace what was shown, rather
                // than being added to it.
                adapter.getList().clear();
                adapter.addList(WorkDBUtils.getDictionaryList(editText2.getText().toString(), type));
                adapter.notifyDataSetChanged();
                break;
        }

    }
}
