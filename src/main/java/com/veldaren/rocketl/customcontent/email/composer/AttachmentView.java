/*
 * Shows a horizontal, scrollable row of attachments. Each item has a name and an icon chosen by
 * its file extension, and tapping one asks for confirmation and then removes it. Every constructor
 * calls init, which builds a RecyclerView with a horizontal LinearLayoutManager and the inner
 * adapter, then adds it as the view's child. The view and the adapter share the attachments list.
 * addAttachment appends to it and the dialog removes from it, and each change is followed by a
 * full notifyDataSetChanged, so getAttachments returns the live list as it stands.
 */
package com.veldaren.rocketl.customcontent.email.composer;

import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zaldario.sms.R;
import com.veldaren.rocketl.customcontent.email.Attachment;
import com.veldaren.rocketl.util.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AttachmentView extends FrameLayout {

  private RecyclerView  rv;

  /**
   * Package-visible and returned as-is by getAttachments, so changes made through the returned
   * list do not appear on screen until the adapter is notified.
   */
  List<Attachment> attachments = new ArrayList<>();

  private AttachmentAdapter adapter;

  public AttachmentView(@NonNull Context context) {
    super(context);
    init(context);
  }

  public AttachmentView(@NonNull Context context, @Nullable AttributeSet attrs) {
    super(context, attrs);
    init(context);
  }

  public AttachmentView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    init(context);
  }


  /**
   * Must run before addAttachment, because it creates the adapter that addAttachment notifies; the
   * RecyclerView fills the width and wraps its height.
   */
  void init(Context context){
   rv = new RecyclerView(context);
   rv.setLayoutManager(new LinearLayoutManager(context,LinearLayoutManager.HORIZONTAL,false));
   adapter = new AttachmentAdapter();
   rv.setAdapter(adapter);
   addView(rv,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
  }

  /**
   * Duplicates are allowed: adding the same Attachment twice shows it as two items.
   */
  void addAttachment(Attachment a){
    attachments.add(a);
    adapter.notifyDataSetChanged();
  }

  public List<Attachment> getAttachments(){
    return attachments;
  }

  class AttachmentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {

      LayoutInflater inflater = LayoutInflater.from(getContext());
      View view = inflater.inflate(R.layout.item_attachment,viewGroup,false);
      AttachmentHolder holder = new AttachmentHolder(view);
      // The listener is attached once per holder rather than on each bind, so it reads the
      // holder's current adapter position at click time instead of holding a captured index.
      holder.itemView.setOnClickListener(new OnClickListener() {
        @Override
        public void onClick(View v) {
          new AlertDialog.Builder(getContext())
                  .setMessage("Are you sure you want to remove this attachment?")
                  .setPositiveButton(R.string.action_yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                      // Removes by position from the shared list and then refreshes every item;
                      // the Cancel button only dismisses the dialog.
                      attachments.remove(holder.getAdapterPosition());
                      notifyDataSetChanged();
                    }
                  })
                  .setNegativeButton(R.string.action_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                      dialogInterface.dismiss();
                    }
                  })
                  .show();
        }
      });

      return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {

      AttachmentHolder holder = (AttachmentHolder) viewHolder;
      Attachment a = attachments.get(i);
      String ogName = a.getOgName();
      File attachmentFile = a.getFile();
      String ext = a.getExtension();
      String name;

      // Falls back to the stored file's own name when no original name was kept; for example, a
      // null ogName with a file named report.pdf shows report.pdf.
      if (ogName == null){
        name = attachmentFile.getName();
      }else {
        name = ogName;
      }

      holder.textView.setText(name);
      holder.imageView.setImageResource(FileUtils.getExtensionDrawable(ext));

    }

    @Override
    public int getItemCount() {
      return attachments.size();
    }

    class AttachmentHolder extends RecyclerView.ViewHolder {

      TextView textView;
      ImageView imageView;

      public AttachmentHolder(@NonNull View itemView) {
        super(itemView);
        textView = itemView.findViewById(R.id.contactNameTextView);
        imageView = itemView.findViewById(R.id.imageView);

      }
    }
  }

}
