/*
 * Implementers expose a real name through a single getter.
 */
package com.telnovel.palmchatforpad.ui.activity.main.model;

public interface Name {

    String getRealName();
}
