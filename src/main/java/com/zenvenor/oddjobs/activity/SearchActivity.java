/*
 * Runs a search screen that keeps the search history as a JSON string list saved under the
 * "history" key through AASharedPre. The search button and the keyboard Enter or action key follow
 * the same steps. They trim the text, show a toast and stop if it is empty, and add the keyword to
 * the history if it is new. Then they save the history and open SearchResultActivity with the
 * "type" and "keyWord" extras. Tapping a history tag opens the results for that tag directly and
 * closes this screen, and delete clears the saved history.
 */
package com.zenvenor.oddjobs.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvenor.oddjobs.R;
import com.zenvenor.oddjobs.utils.AASharedPre;
import com.zenvenor.oddjobs.utils.AAToast;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import flowlayout.FlowLayout;
import flowlayout.TagAdapter;
import flowlayout.TagFlowLayout;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.x;

@ContentView(R.layout.activity_search)
public class SearchActivity extends BaseActivity {

    private EditText main_search;
    private TagFlowLayout tagFlowLayout2;
    private TagAdapter<String> mAdapter1;
    private RelativeLayout top_layout;
    private TextView back;
    /**
     * Holds the history tags in the order they were first searched; initView may replace it with
     * the list parsed from storage.
     */
    ArrayList<String > history_string=new ArrayList<>();
    private ImageView scan;
    /**
     * Comes from the caller's "type" extra (0 if absent) and is passed to SearchResultActivity
     * unchanged.
     */
    int type=0;
    /**
     * Despite its name, holds the raw stored JSON of the history, not a single keyword.
     */
    String keyWord,hisKeyword="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        initView();
    }

    @Event(value = {R.id.back, R.id.search_tv, R.id.delete}, type = View.OnClickListener.class)
    private void getEvent(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.search_tv:
                keyWord=main_search.getText().toString().trim();
                if (TextUtils.isEmpty(keyWord)){
                    AAToast.toastShow(this,"搜索内容不能为空");
                }else {
                    Intent intent=new Intent(SearchActivity.this,SearchResultActivity.class);
                    intent.putExtra("type",type);
                    intent.putExtra("keyWord",keyWord);
                    // The contains check keeps each keyword once: with history ["a"], searching
                    // "a" leaves it unchanged, while "b" gives ["a","b"].
                    if (!history_string.contains(keyWord)){
                        history_string.add(keyWord);
                    }
                    mAdapter1.notifyDataChanged();
                    // Saved after every change so the next time the screen opens it restores the
                    // same tags.
                    AASharedPre.setStrToTemp(this,"history",new Gson().toJson(history_string));
                    animStartActivity(intent);
                }
                break;
            case R.id.delete:
                hisKeyword="";
                history_string.clear();
                mAdapter1.notifyDataChanged();
                // An empty list serializes to "[]", which is not empty text, so on the next open
                // it parses back to an empty list.
                AASharedPre.setStrToTemp(this,"history",new Gson().toJson(history_string));
                break;
        }
    }

    protected void initView() {
        back= (TextView) findViewById(R.id.back);
        main_search= (EditText) findViewById(R.id.main_search);
        top_layout= (RelativeLayout) findViewById(R.id.top_layout);
        tagFlowLayout2= (TagFlowLayout) findViewById(R.id.tagFlowLayout2);
        final LayoutInflater mInflater = LayoutInflater.from(this);

        hisKeyword= AASharedPre.getStrFrTemp(this,"history");
        type=getIntent().getIntExtra("type",0);
        // With nothing stored, the list stays the empty ArrayList from the field initializer.
        if (!TextUtils.isEmpty(hisKeyword)){
             // Must happen before the adapter is created below, which is built from the list
             // history_string refers to at that moment.
             history_string= new Gson().fromJson(hisKeyword,new TypeToken<List<String>>(){}.getType());
        }

        mAdapter1 = new TagAdapter<String>(history_string)
        {
            @Override
            public View getView(FlowLayout parent, int position, String s)
            {
                // Inflated with attachToRoot false so the view is returned for the flow layout to
                // place itself.
                TextView tv = (TextView) mInflater.inflate(R.layout.item_serch_his,
                        tagFlowLayout2, false);
                tv.setText(s);
                return tv;
            }
        };
        tagFlowLayout2.setAdapter(mAdapter1);

        tagFlowLayout2.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
                                               @Override
                                               public boolean onTagClick(View view, int position, FlowLayout parent) {
                                                   // A tag tap does not reorder or resave the history.
                                                   main_search.setText(history_string.get(position));
                                                   keyWord=history_string.get(position);
                                                   Intent intent=new Intent(SearchActivity.this,SearchResultActivity.class);
                                                   intent.putExtra("type",type);
                                                   intent.putExtra("keyWord",keyWord);
                                                   animStartActivity(intent);
                                                   // Finishing removes the search screen, so backing
                                                   // out of the results skips past it.
                                                   finish();
                                                   return false;
                                               }
                                           }
        );

        /**
         * 键盘回车键
         */
        main_search.setOnEditorActionListener(new EditText.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The soft keyboard's action button comes with no key event; it searches as the
                // Enter key does.
                switch (event == null ? KeyEvent.KEYCODE_ENTER : event.getKeyCode()){
                    case KeyEvent.KEYCODE_DPAD_CENTER://确认键
                    case KeyEvent.KEYCODE_ENTER://回车键
                        // A hardware key sends both down and up events; acting only on down (or on
                        // the keyboard action with no event) searches once per press.
                        if (event == null || event.getAction()==KeyEvent.ACTION_DOWN){
                            keyWord=main_search.getText().toString().trim();
                            if (TextUtils.isEmpty(keyWord)){
                                AAToast.toastShow(SearchActivity.this,"搜索内容不能为空");
                            }else {
                                Intent intent=new Intent(SearchActivity.this,SearchResultActivity.class);
                                intent.putExtra("type",type);
                                intent.putExtra("keyWord",keyWord);
                                // Repeats the search-button steps above, so a change to the search
                                // flow has to be made in both places.
                                if (!history_string.contains(keyWord)){
                                    history_string.add(keyWord);
                                }
                                mAdapter1.notifyDataChanged();
                                AASharedPre.setStrToTemp(SearchActivity.this,"history",new Gson().toJson(history_string));
                                animStartActivity(intent);
                            }
                            // Returning true consumes the key; an Enter key-up falls through to
                            // default and returns false.
                            return true;
                        }
                    default:
                        break;
                }
                return false;
            }
        });

    }

}
