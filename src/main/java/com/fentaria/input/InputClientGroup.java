package com.fentaria.input;

import android.view.KeyEvent;
import android.view.MotionEvent;

import com.fentaria.input.InputManager.InputClient;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as one InputClient that passes every event on to a single selected client taken from a
 * list. next and previous move the selection around the list and wrap at both ends. setInputClient
 * and clearInputClients reduce the list to one selected client.
 */
public class InputClientGroup implements InputClient {

    private InputClient currentInputClient = null;

    private List<InputClient> inputClientsList = new ArrayList<InputClient>();

    public InputClientGroup() {

    }

    public void nextInputClient() {
        if (!this.inputClientsList.isEmpty()) {
            // If the current client is not in the list, indexOf gives -1, so the next step lands
            // on index 0; with 3 clients and index 2 selected, the index becomes 3 and wraps to 0.
            int index = this.inputClientsList.indexOf(this.currentInputClient);
            index++;
            if (index > this.inputClientsList.size() - 1) {
                this.currentInputClient = this.inputClientsList.get(0);
            } else {
                this.currentInputClient = this.inputClientsList.get(index);
            }
        }
    }

    public void previousInputClient() {
        if (!this.inputClientsList.isEmpty()) {
            // A missing current client gives -2 here, which selects the last entry.
            int index = this.inputClientsList.indexOf(this.currentInputClient);
            index--;
            if (index < 0) {
                this.currentInputClient = this.inputClientsList.get(this.inputClientsList.size() - 1);
            } else {
                this.currentInputClient = this.inputClientsList.get(index);
            }
        }
    }

    /**
     * Keeps the first client and selects it, even if a different client was selected before.
     */
    public void clearInputClients() {
        if (!this.inputClientsList.isEmpty()) {
            this.currentInputClient = this.inputClientsList.get(0);
            this.inputClientsList.clear();
            this.inputClientsList.add(this.currentInputClient);
        }
    }

    /**
     * Replaces the whole list with this one client and returns it.
     */
    public InputClient setInputClient(InputClient defaultScheme) {
        this.currentInputClient = defaultScheme;
        this.inputClientsList.clear();
        this.inputClientsList.add(this.currentInputClient);
        return this.currentInputClient;
    }

    /**
     * Duplicates are allowed, and the selection does not change.
     */
    public void addInputClient(InputClient scheme) {
        this.inputClientsList.add(scheme);
    }

    /**
     * The selected client cannot be removed; true is returned even when scheme was not in the
     * list, and only its first occurrence is removed.
     */
    public boolean removeInputClient(InputClient scheme) {
        if (this.currentInputClient != scheme) {
            this.inputClientsList.remove(scheme);
            return true;
        } else {
            return false;
        }
    }

    public InputClient getSelectedInputClient() {
        return this.currentInputClient;
    }

    /**
     * While nothing is selected, events are dropped.
     */
    public void onKeyUp(int keyCode, KeyEvent event) {
        if (this.currentInputClient != null) {
            this.currentInputClient.onKeyUp(keyCode, event);
        }
    }

    public void onKeyDown(int keyCode, KeyEvent event) {
        if (this.currentInputClient != null) {
            this.currentInputClient.onKeyDown(keyCode, event);
        }
    }

    public void onTouchEvent(MotionEvent event) {
        if (this.currentInputClient != null) {
            this.currentInputClient.onTouchEvent(event);
        }
    }

    public void onJoystick(float x, float y, float z, float rz, InputDeviceState state, MotionEvent event) {
        if (this.currentInputClient != null) {
            this.currentInputClient.onJoystick(x, y, z, rz, state, event);
        }
    }

}
