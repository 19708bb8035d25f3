/*
 * Hosts the recipient input for composing an SMS: a contacts autocomplete field and a button that
 * switches it between phone and text keyboards. Each time a recipient is added or removed, the
 * full selected list is passed to the host activity, if the host implements
 * OnSMSRecipientListener. Contact suggestions are loaded only once READ_CONTACTS is granted,
 * either right away or after the permission prompt returns.
 */
package com.veldaren.rocketl.customcontent.sms.chat;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.zaldario.sms.R;
import com.veldaren.rocketl.customcontent.productivity.email.ui.views.ContactsAutoCompleteTextView;
import com.veldaren.rocketl.customcontent.productivity.email.vo.Recipient;
import com.veldaren.rocketl.customcontent.sms.PhoneContactsController;

import java.lang.ref.WeakReference;
import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

import timber.log.Timber;

public class SMSRecipientFragment extends Fragment {

    /**
     * The host receives the whole current selection on every change, not a single added or removed
     * entry.
     */
    public interface OnSMSRecipientListener {
        void onRecipientsChanged(List<Recipient> recipients);
        void callKeyboardAndFocus(ContactsAutoCompleteTextView autoCompleteTextView);
    }

    WeakReference<ContactsAutoCompleteTextView> autoCompleteTextView;
    PhoneContactsController phoneContactsController;
    OnSMSRecipientListener onSMSRecipientListener;
    ImageButton dialpadButton;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Timber.d("onAttach");
        // A host that does not implement the interface is accepted, and change events are then
        // dropped.
        if(context instanceof OnSMSRecipientListener){
            onSMSRecipientListener = (OnSMSRecipientListener)context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Timber.d("onCreateView");
        // This uses container's context, so the fragment must be added into a parent view; a null
        // container would throw here.
        View rootView = LayoutInflater.from(container.getContext()).inflate(R.layout.sms_recipient_fragment, container, false);

        // The field is reached through a weak reference, which onDetach clears. getRecipients and
        // addRecipient work only between onCreateView and onDetach.
        autoCompleteTextView = new WeakReference(rootView.findViewById(R.id.contactsAutoCompleteTextView));
        autoCompleteTextView.get().setOnRecipientsChangeListener(new ContactsAutoCompleteTextView.OnRecipientsChangeListener() {
            @Override
            public void onRecipientAdded(Recipient recipient) {
                if(null != onSMSRecipientListener){
                    onSMSRecipientListener.onRecipientsChanged(getRecipients());
                }
            }

            @Override
            public void onRecipientRemoved(Recipient recipient) {
                if(null != onSMSRecipientListener){
                    onSMSRecipientListener.onRecipientsChanged(getRecipients());
                }
            }
        });


        dialpadButton = (ImageButton)rootView.findViewById(R.id.imageButton);
        dialpadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(null != onSMSRecipientListener){
                    onSMSRecipientListener.callKeyboardAndFocus(autoCompleteTextView.get());
                }
                // Input is switched after the host has focused the field and called up the
                // keyboard. Each press alternates between TYPE_CLASS_PHONE and TYPE_CLASS_TEXT.
                toggleKeyboardMode();
            }
        });

        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Timber.d("onViewCreated");
        // With the permission already held, contacts load right away. Otherwise the prompt is
        // shown, and onRequestPermissionsResult retries the load when access is granted.
        if (EasyPermissions.hasPermissions(getContext(), Manifest.permission.READ_CONTACTS)) {
            initializeContacts();
        } else {
            // Do not have permissions, request them now
            requestContactPerm();
        }
    }

    private void toggleKeyboardMode(){
        if (autoCompleteTextView.get().getInputType() != InputType.TYPE_CLASS_PHONE){
            autoCompleteTextView.get().setInputType(InputType.TYPE_CLASS_PHONE);
        } else {
            autoCompleteTextView.get().setInputType(InputType.TYPE_CLASS_TEXT);
        }
    }

    public List<Recipient> getRecipients(){
        return autoCompleteTextView.get().getSelected();
    }

    private void initializeContacts(){
        WeakReference<Context> weakContext = new WeakReference<>(getContext());
        // The contact list is handed to the autocomplete field through the callback, which uses
        // the context captured here.
        phoneContactsController = new PhoneContactsController(weakContext.get());
        phoneContactsController.getAllContacts(new PhoneContactsController.Callback() {
            @Override
            public void onSuccess(List<Recipient> results) {
                autoCompleteTextView.get().initialize(weakContext.get(), results);
            }
        });
    }


    private void requestContactPerm() {
        // Request code 202 must match the value checked in onRequestPermissionsResult. Any other
        // code, or a denial, leaves the field without suggestions.
        EasyPermissions.requestPermissions(SMSRecipientFragment.this, "We need access to your contacts to suggest people from your address book",
                202, Manifest.permission.READ_CONTACTS);
    }

    public void addRecipient(Recipient recipient){
        autoCompleteTextView.get().addRecipient(recipient);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 202 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            initializeContacts();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Timber.d("onResume");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if(onSMSRecipientListener != null){
            onSMSRecipientListener = null;
        }
        if(autoCompleteTextView.get() != null){
            autoCompleteTextView.get().setOnRecipientsChangeListener(null);
            autoCompleteTextView = null;
        }
    }

}
