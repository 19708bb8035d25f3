/*
 * Backs an autocomplete list of email recipients: it shows either the full contact list or the
 * subset matching the typed text. When nothing matches but the text looks like an email address or
 * phone number, it offers the typed text itself as a recipient. The contacts list stays unchanged
 * while the filter swaps filtered, and getCount, getItem and getView all read filtered, so every
 * position refers to the current filtered list.
 */
package com.veldaren.rocketl.customcontent.email.composer.contacts;

import android.content.Context;
import android.net.Uri;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.zaldario.sms.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ContactsAdapter extends ArrayAdapter<Recipient> implements Filterable{

  private Context context;
  private List<Recipient> contacts;
  /**
   * Starts as the same list object as contacts, so every contact is shown before any filtering.
   */
  protected List<Recipient> filtered;
  private Filter filter = new ContactsFilter();

  public ContactsAdapter(@NonNull Context context, int resource, @NonNull List<Recipient> contacts) {
    super(context, resource, contacts);
    this.context = context;
    this.contacts = contacts;
    filtered = contacts;
  }

  @NonNull
  @Override
  public View getView(int position, @Nullable View inflatedView, @NonNull ViewGroup parent) {

    // A recycled row's holder is reused from its tag, so findViewById runs only when a row is
    // first inflated.
    ContactHolder holder;

    if (inflatedView == null){
      LayoutInflater inflater = LayoutInflater.from(context);
      inflatedView = inflater.inflate(R.layout.item_contact_email, null, false);
      holder = new ContactHolder(inflatedView);
      inflatedView.setTag(holder);
    }else {
      holder = (ContactHolder) inflatedView.getTag();
    }

    bindItem(position,holder);

    return inflatedView;
  }

  private void bindItem(int position, ContactHolder holder) {
      Recipient r = filtered.get(position);

      // A plain Recipient, such as a typed-in address, shows its value in both text views with the
      // placeholder icon.
      if (r instanceof Contact){
        Contact c = (Contact) r;
        holder.nameTv.setText(c.getName());
        holder.emailTv.setText(c.getValue());
        holder.emailTv.setVisibility(View.VISIBLE);
        // Rows are recycled, so the placeholder is set explicitly when there is no photo URI;
        // otherwise Glide loads the photo cropped to a circle.
        if (c.getPhotoUri() != null){
          Glide.with(holder.imageView)
                  .asBitmap()
                  .load(Uri.parse(c.getPhotoUri()))
                  .apply(RequestOptions.circleCropTransform())
                  .into(holder.imageView);
        }else{
          holder.imageView.setImageResource(R.drawable.ic_placeholder_email_contact);
        }
      }else{
        holder.nameTv.setText(r.getValue());
        holder.emailTv.setText(r.getValue());
        holder.imageView.setImageResource(R.drawable.ic_placeholder_email_contact);
      }
  }

  @Override
  public int getCount() {
    // Reports zero rows when filtered is null.
    return filtered != null ? filtered.size() : 0;
  }

  @Override
  public Filter getFilter() {
    return filter;
  }

  @Nullable
  @Override
  public Recipient getItem(int position) {
    return filtered.get(position);
  }

  class ContactHolder {
    TextView nameTv;
    TextView emailTv;
    ImageView imageView;

    public ContactHolder(View view){
      nameTv = view.findViewById(com.veldaren.rocketl.R.id.item_contact_name_tv);
      emailTv = view.findViewById(com.veldaren.rocketl.R.id.item_contact_email_tv);
      imageView = view.findViewById(com.veldaren.rocketl.R.id.item_contact_icon_iv);

    }
  }

  class ContactsFilter extends Filter{


    @Override
    protected FilterResults performFiltering(CharSequence constraint) {

      // A null result makes publishResults restore the full list, so a null constraint shows all
      // contacts again.
      if (constraint == null){
        return null;
      }


      FilterResults filterResults = new FilterResults();

      List<Recipient> filtered = new ArrayList<>();

      // Names and values are compared in lower case, so the query is too
      String query = constraint.toString().toLowerCase();

      // Each entry in contacts is cast to Contact and matched on name or value as a substring; for
      // example, the query ann matches the name Joanna.
      for (int i = 0; i < contacts.size(); i++) {
        Contact c = (Contact) contacts.get(i);
        if (c.getName().toLowerCase().contains(query) ||
                c.getValue().toLowerCase().contains(query)){
          filtered.add(c);
        }
      }

      int count = filtered.size();

      // The fallback runs only when no contact matched. An email-shaped query becomes a Recipient
      // exactly as typed, and a phone-shaped one is reformatted to international form, using the
      // device's country as the default region.
      if (count == 0){
        if (Patterns.EMAIL_ADDRESS.matcher(constraint).find()){
          filtered.add(new Recipient(constraint.toString()));
        }else if (Patterns.PHONE.matcher(constraint).find()){
          PhoneNumberUtil util;
          Phonenumber.PhoneNumber number;

          // If the number cannot be parsed, the raw typed text is still offered as the recipient.
          try {
            util = PhoneNumberUtil.getInstance();
            number = util.parse(constraint.toString(), Locale.getDefault().getCountry());
            filtered.add(new Recipient(util.format(number, PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL)));
          }catch (Exception e){
            e.printStackTrace();
            filtered.add(new Recipient(constraint.toString()));
          }

        }
      }

      filterResults.count = count;
      filterResults.values = filtered;

      return filterResults;
    }

    @Override
    protected void publishResults(CharSequence constraint, FilterResults results) {

      if (results == null){
        ContactsAdapter.this.filtered = contacts;
        notifyDataSetChanged();
        return;
      }

      // The list built in performFiltering replaces filtered wholesale; the contacts list itself
      // is not changed.
      ContactsAdapter.this.filtered = (List<Recipient>) results.values;
      notifyDataSetChanged();

    }
  }
}
