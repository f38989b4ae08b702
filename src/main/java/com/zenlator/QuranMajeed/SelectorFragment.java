/*
 * Base class for the list-choice dialogs: subclasses supply items() and pick(), and onCreateView
 * shows the items in a plain ListView, passes the tapped string to pick and then dismisses.
 * Subclasses that affect audio get the shared Reciter through setReciter and notify the settings
 * dialog with a "fragmentupdater" broadcast from sendUpdate.
 */
package com.zenlator.QuranMajeed;

import android.app.DialogFragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.zenlator.QuranMajeed.Utility.Reciter;

/**
 * A dialog that lists choices; a pick goes to pick() and closes it.
 */
public abstract class SelectorFragment extends DialogFragment {

    /**
     * Null unless setReciter was called; subclasses check it before use.
     */
    protected Reciter reciter;

    abstract String[] items();

    abstract void pick(String item);

    /** The player to restart when a pick changes what plays; from names the screen that opened the list. */
    public void setReciter(Reciter reciter, String from) {
        this.reciter = reciter;
    }

    /** Tells the open settings dialog what changed: settings 0 (translation, with audio) or 1 (reciter). */
    void sendUpdate(int settings, boolean audio) {
        // setPackage limits delivery of the broadcast to receivers inside this app.
        Intent intent = new Intent("fragmentupdater").setPackage(getActivity().getPackageName());
        // Uses getActivity, so sendUpdate only works while the fragment is attached.
        getActivity().sendBroadcast(intent.putExtra("settings", settings).putExtra("audio", audio));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Read once, so a tap maps its position to the same array the adapter shows, even if
        // items() would give different values later, as the prayer times can.
        final String[] items = items();
        ListView list = new ListView(getActivity());
        list.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, items));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // pick runs before dismiss, so it can still use getActivity and
                // getFragmentManager.
                pick(items[position]);
                dismiss();
            }
        });
        return list;
    }
}
