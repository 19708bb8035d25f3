/*
 * Feeds a RecyclerView with SettingsItemModel rows, each shown by a SettingsItemView that the
 * adapter inflates and then binds by position. A caller supplies the rows with
 * setSettingsRecyclerItems and a click handler with setOnItemEventListener. Each row view forwards
 * its clicks, with the model it currently holds, to that handler when one is set. The list is read
 * lazily, so an adapter with no list reports zero rows instead of failing.
 */
package com.veldaren.rocketl.settings;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public class SettingsAdapter extends RecyclerView.Adapter<SettingsAdapter.ItemViewHolder> {
  private OnItemEventListener onItemEventListener;
  /**
   * The setter stores the caller's list by reference, and the adapter never calls a notify method
   * itself, so a caller that changes rows after attaching must notify.
   */
  private List<SettingsItemModel> settingsRecyclerItems;

  public interface OnItemEventListener {
    void onClick(View view, SettingsItemModel model);
  }

  @NonNull
  @Override
  public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int i) {
    SettingsItemView settingsItemView = SettingsItemView.inflate(parent, false);
    // The listener is read at click time, so one set after the views exist still works; the model
    // comes from the view, so a recycled view reports whatever it was last bound to.
    settingsItemView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (onItemEventListener != null) {
          SettingsItemModel model = ((SettingsItemView) v).getItem();
          onItemEventListener.onClick(v, model);
        }
      }
    });
    return new ItemViewHolder(settingsItemView);
  }


  @Override
  public void onBindViewHolder(@NonNull ItemViewHolder itemViewHolder, int i) {
    SettingsItemModel settingsRecyclerItem = getSettingsRecyclerItem(i);
    itemViewHolder.getSettingsItemView().bind(settingsRecyclerItem);
  }

  @Override
  public int getItemCount() {
    return getSettingsRecyclerItemList().size();
  }

  @Override
  public long getItemId(int position) {
    // Ids come from the model's hashCode, so two models with equal hashes share an id.
    return getSettingsRecyclerItem(position).hashCode();
  }

  private SettingsItemModel getSettingsRecyclerItem(int position) {
    return getSettingsRecyclerItemList().get(position);
  }

  private List<SettingsItemModel> getSettingsRecyclerItemList() {
    // A missing list, including one cleared by passing null to the setter, becomes an empty list,
    // so getItemCount returns 0.
    if (settingsRecyclerItems == null) {
      settingsRecyclerItems = new ArrayList<>();
    }
    return settingsRecyclerItems;
  }

  public void setOnItemEventListener(OnItemEventListener onItemEventListener) {
    this.onItemEventListener = onItemEventListener;
  }

  public void setSettingsRecyclerItems(List<SettingsItemModel> settingsRecyclerItems) {
    this.settingsRecyclerItems = settingsRecyclerItems;
  }


  class ItemViewHolder extends RecyclerView.ViewHolder {
    private SettingsItemView settingsItemView;

    public ItemViewHolder(SettingsItemView itemView) {
      super(itemView);
      this.settingsItemView = itemView;
    }

    public SettingsItemView getSettingsItemView() {
      return settingsItemView;
    }
  }
}
