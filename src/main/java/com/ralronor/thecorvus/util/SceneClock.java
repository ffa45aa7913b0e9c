/*
 * Turns a whole server tick plus a continuous client time into a visual scene time. That time
 * trails the server by two ticks, never decreases, and never passes server+4.
 */
package com.ralronor.thecorvus.util;

public final class SceneClock {
    private double visual=-1D,lastClient,receivedAt;
    private int lastServer=-1;

    public void reset() {visual=-1D;lastServer=-1;}

    public float sample(int server,double client) {
        // Restart two ticks behind the server on first sample or when the server clock goes backwards.
        if(visual<0D||server<lastServer) {
            visual=Math.max(0,server-2);
            lastServer=server;
            receivedAt=lastClient=client;
            return (float)visual;
        }
        // The client step is clamped to 0..3, so a stall cannot make the clock jump.
        double dt=Math.max(0D,Math.min(3D,client-lastClient));
        lastClient=client;
        if(server!=lastServer) {
            lastServer=server;
            receivedAt=client;
        }
        double predicted=visual+dt;
        // The target is server-2 plus client time since that server value arrived. The correction
        // eases toward it at rate 0.18 and is capped at 15% of dt.
        double target=Math.max(0,server-2)+(client-receivedAt);
        double correction=(target-predicted)*(1D-Math.exp(-dt*0.18D));
        correction=Math.max(-dt*0.15D,Math.min(dt*0.15D,correction));
        visual=Math.max(visual,Math.min(predicted+correction,server+4));
        return (float)visual;
    }
}
