package com.garrirex.messenger.Interface;

/** A sticker or emoji was picked: the message type code and the message text. */
public interface OnEmotionItemClickListener {
    void OnItemClick(int type, String message);
}
