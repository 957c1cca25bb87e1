package com.torbedor.iReader.read.task;

/** One step of a reading task: seconds to read, its reward and whether it is received (1) or ready (2). */
public class ConfigItem {
    public String id;
    public int time;
    public int coin;
    public int status;
    public int type;
    public String voiceUrl;
    public float receiveMultiple = 1f;

    public void setId(String id) { this.id = id; }
    public int getTime() { return time; }
    public void setTime(int time) { this.time = time; }
    public int getCoin() { return coin; }
    public void setCoin(int coin) { this.coin = coin; }
    public void setStatus(int status) { this.status = status; }
    public void setType(int type) { this.type = type; }
    public void setVoiceUrl(String voiceUrl) { this.voiceUrl = voiceUrl; }
    public void setReceiveMultiple(float receiveMultiple) { this.receiveMultiple = receiveMultiple; }
}
