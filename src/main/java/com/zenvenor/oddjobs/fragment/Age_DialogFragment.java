/*
 * Shows a full-screen dialog with two scrolling lists of the ages 18 to 99, one for the lower and
 * one for the upper bound of an age range. onCreateView fills the shared years list, and
 * onViewCreated then builds both adapters from it and wires the listeners. Scrolling a list writes
 * the age just above its first visible row into the matching label, so the labels, not the lists,
 * hold the current choice. The confirm view reads both labels, rejects a lower bound that is not
 * below the upper one, hands the pair to the hosting activity through AgeChangeListener and
 * dismisses.
 */
package com.zenvenor.oddjobs.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvenor.oddjobs.R;
import com.zenvenor.oddjobs.adapter.AAComAdapter;
import com.zenvenor.oddjobs.adapter.AAViewHolder;
import com.zenvenor.oddjobs.utils.AAToast;

import java.util.ArrayList;

public class Age_DialogFragment extends DialogFragment  {

    /**
     * checked confirms, close dismisses without reporting, and the texts of st_age and en_age are
     * what confirm reports.
     */
    private TextView checked,close,st_age,en_age;
    private ListView start_age,end_age;
    private AAComAdapter<String> adapter,adapter2;
    /**
     * Age strings shared by both adapters and read back by index in the scroll listeners.
     */
    ArrayList<String> years = new ArrayList<>();
    private LinearLayout screen;
    String startAge,endAge;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = inflater.inflate(R.layout.fragment_age_dialog, null);

        // Builds 82 entries, from 18 inclusive to 100 exclusive, so index i holds age i + 18.
        for(int i=18;i<100;i++){
            years.add(i+"");
        }

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        checked = (TextView) view.findViewById(R.id.checked);
        start_age = (ListView)view.findViewById(R.id.start_age);
        end_age = (ListView)view.findViewById(R.id.end_age);
        screen = (LinearLayout) view.findViewById(R.id.screen);
        close = (TextView)view.findViewById(R.id.close);
        st_age = (TextView)view.findViewById(R.id.st_age);
        en_age = (TextView)view.findViewById(R.id.en_age);

        // There are two separate adapters over the same data, so each list scrolls on its own;
        // both bind the age text into the row's city_name view.
        adapter = new AAComAdapter<String>(getActivity(),R.layout.item_age) {
            @Override
            public void convert(AAViewHolder holder, String mt) {
                holder.setText(R.id.city_name,mt);
            }
        };

        adapter2 = new AAComAdapter<String>(getActivity(),R.layout.item_age) {
            @Override
            public void convert(AAViewHolder holder, String mt) {
                holder.setText(R.id.city_name,mt);
            }
        };

        start_age.setAdapter(adapter);
        end_age.setAdapter(adapter2);

        adapter2.addData(years);
        adapter.addData(years);

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        // The empty handler still makes the view clickable, so taps on it are consumed instead of
        // reaching what lies beneath.
        screen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        start_age.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The chosen age is the entry one before the first visible row: with first visible
                // position 3, years.get(2) gives "20". Position 0 writes nothing, so the label
                // keeps its previous text.
                int firstItemPosition = start_age.getFirstVisiblePosition();
                if(firstItemPosition>0){
                    startAge = years.get(firstItemPosition-1);
                    st_age.setText(startAge);
                }
            }
        });

        end_age.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                int firstItemPosition = end_age.getFirstVisiblePosition();
                if(firstItemPosition>0){
                    endAge = years.get(firstItemPosition-1);
                    en_age.setText(endAge);
                }
            }
        });

        checked.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The hosting activity must implement AgeChangeListener, or this cast throws.
                AgeChangeListener listener = (AgeChangeListener) getActivity();
                startAge = st_age.getText().toString().trim();
                endAge = en_age.getText().toString().trim();
                // A label reading 不限 skips the comparison, so a range with an open end is
                // accepted. Otherwise both are parsed as integers and equal values are rejected
                // too: 30 to 30 shows the toast and returns with the dialog still open.
                if(!"不限".equals(startAge)&&!"不限".equals(endAge)) {
                    if (Integer.valueOf(startAge) >= Integer.valueOf(endAge)) {
                        AAToast.toastShow(getActivity(), "起始年龄不能大于结束年龄");
                        return;
                    }
                }
                if (listener != null) {
                    listener.onAgeChangeComplete(startAge, endAge);
                }
                dismiss();
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // Once super.onStart has run, the dialog window exists, so it is stretched to the full
        // display width and height, centred and given the dialog_bg colour.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(
                getResources().getColor(R.color.dialog_bg)));
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        getDialog().getWindow().setLayout(dm.widthPixels, dm.heightPixels);
        getDialog().getWindow().setGravity(Gravity.CENTER);
    }

    @Override
    public void onStop() {
        // The keyboard is hidden before the superclass stops, while the activity is still
        // reachable.
        hideSoftKeyboard(getActivity());
        super.onStop();
    }

    /**
     * 强制关闭软键盘
     */
    protected void hideSoftKeyboard(Activity activity) {
        // Hides only when some view has focus and the manager exists; any exception is printed and
        // swallowed.
        try {
            InputMethodManager inputMethodManager
                    = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (activity.getCurrentFocus() != null && inputMethodManager != null) {
                inputMethodManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 隐藏键盘
     */
    protected void hideSoftKeyboard() {
        // Checks only isActive; a missing activity or focused view ends in an exception that the
        // catch prints and swallows.
        try {
            InputMethodManager inputMethodManager = ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE));
            if (inputMethodManager.isActive()) {
                inputMethodManager.hideSoftInputFromWindow(getActivity().getCurrentFocus()
                        .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    /**
     * Receives the two label texts, each an age string or 不限, only after the range check passes.
     */
    public interface AgeChangeListener {
        void onAgeChangeComplete(String startAge, String endAge);
    }
}
