/*
 * Switches the audio listen mode of the chat screen that hosts the dialog. After the superclass
 * execute, the stored mode goes to switchListenMode on a Chatting or GroupChatActivity context;
 * any other context is left unchanged.
 */
package com.telnovel.palmchatforpad.ui.customview;

import android.app.Dialog;
import android.content.Context;

import com.telnovel.palmchatforpad.ui.activity.chats.Chatting;
import com.telnovel.palmchatforpad.ui.activity.groupchat.GroupChatActivity;

public class SwitchSpeakerOrHandsetAction extends Action{

    
    private Chatting activity;
    private GroupChatActivity groupChatActivity;
    private int mode;
    
    /**
     * Leaves mode at its default of 0.
     */
    public SwitchSpeakerOrHandsetAction(Context ctx, Dialog dialog) {
        super(ctx, dialog);
    }
    public SwitchSpeakerOrHandsetAction(Context ctx, Dialog dialog, int mode) {
        super(ctx, dialog);
        this.mode = mode;
    }
    
    @Override
    public void execute() {
        super.execute();

        if(context instanceof Chatting){
            activity = (Chatting) context;
            activity.switchListenMode(mode);
        }else if(context instanceof GroupChatActivity){
            groupChatActivity = (GroupChatActivity) context;
            groupChatActivity.switchListenMode(mode);
        }
    }

}
