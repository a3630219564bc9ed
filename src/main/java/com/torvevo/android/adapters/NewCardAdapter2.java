/*
 * A RecyclerView adapter shows JSONObject profile cards through ListItem holders, each inflated
 * from dummy_list_item and filled by ListItem.bind. The list treats index 0 as the top card: add
 * inserts there, getTopItem reads it and removeTopItem drops it, each change but addAll followed
 * by a full data-set refresh.
 */
package com.torvevo.android.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.torvevo.android.R;
import com.torvevo.android.items.ListItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class NewCardAdapter2  extends RecyclerView.Adapter<ListItem> {

    ArrayList<JSONObject> jsonObjects = new ArrayList<>();
    Context context;
    /**
     * Passed unchanged into every ListItem the adapter creates.
     */
    boolean profileView = false;

    public NewCardAdapter2(Context context, boolean profileView) {
        this.context = context;
        this.profileView = profileView;
    }

    /**
     * Appends without notifying, so the caller must refresh the RecyclerView afterwards.
     */
    public void addAll(List<JSONObject> jsonObjectList){
        jsonObjects.addAll(jsonObjectList);
    }

    public void add(JSONObject jsonObject){
        jsonObjects.add(0, jsonObject);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ListItem onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ListItem(LayoutInflater.from(context).inflate(R.layout.dummy_list_item, parent, false), context, profileView);
    }

    @Override
    public void onBindViewHolder(@NonNull ListItem holder, int position) {
        holder.bind(jsonObjects.get(position));
    }

    @Override
    public int getItemCount() {
        return jsonObjects.size();
    }

    public JSONObject getItem(int position) throws Exception {
        return jsonObjects.get(position);
    }

    /**
     * Throws IndexOutOfBoundsException when the list is empty.
     */
    public void removeTopItem() throws Exception {
        jsonObjects.remove(0);
        notifyDataSetChanged();
    }

    public void removeAll(){
        jsonObjects.clear();
        notifyDataSetChanged();
    }

    /**
     * Throws IndexOutOfBoundsException when the list is empty.
     */
    public JSONObject getTopItem() throws Exception {
        return jsonObjects.get(0);
    }
}
