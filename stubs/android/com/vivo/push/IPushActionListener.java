// Stand-in for the vivo push SDK's listener, served by no registry.
package com.vivo.push;

public interface IPushActionListener {
    void onStateChanged(int state);
}
