/*
 * Coordinates autoplay for a set of video players registered by position, driven by a task that
 * polls on the main thread every 500 ms. Each poll collects players that are active or in state 4,
 * and reschedules itself while any observer remains. It then starts or pauses a lone candidate, or
 * starts the taller of the first two candidates. Players register through addObserver and
 * removeObserver; start, schedulePoll, onScrolling and refreshPlayer post the poll, while
 * pauseAll, stopAndClear and destroy cancel it. The instance is a lazily built singleton that
 * destroy discards.
 */
package com.zaltelio.proxy;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class VideoPlayerManager implements PlayerObservable {

    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Keyed by position; LinkedHashMap keeps insertion order, so the first two candidates in a
     * poll are the two earliest-registered ones.
     */
    private LinkedHashMap<Integer, ObservedPlayer> observers = new LinkedHashMap<>();
    /**
     * Checked only by schedulePoll, onScrolling and isEnabled, not by the poll task itself.
     */
    private boolean enabled = true;
    private Runnable pollTask = new Runnable() {
        @Override
        public void run() {

            List<ObservedPlayer> backPlays = new ArrayList<>();
            if (observers != null && observers.size() > 0) {
                for (Map.Entry<Integer, ObservedPlayer> entry : observers.entrySet()) {
                    Integer key = entry.getKey();
                    ObservedPlayer val = entry.getValue();
                    boolean mengceng = val.isActive();
                    try {
                        if(mengceng || val.getPlayState() == 4){
                            backPlays.add(val);
                        }else{
                            continue;
                        }
                    }catch (Throwable e){
                        if(mengceng || val.getPlayState() == 4){
                            backPlays.add(val);
                        }else{
                            continue;
                        }
                    }
                }
            }

            // Reposted before acting on the candidates, so the loop keeps running while any
            // observer is registered and stops once the map is empty.
            if (observers.size() > 0) {
                handler.postDelayed(pollTask, 500);
            }

            int size = backPlays.size();
            switch (size){
                case 1:
                    // 播放一个
                    for (ObservedPlayer player : backPlays) {
                        // A single candidate in state 5 is paused; in any other state it is
                        // started.
                        if(player.getPlayState() == 5){
                            player.onVideoPause();
                        }else{
                            player.startPlay(true);
                        }
                    }
                    break;
                default:
                    // 玩了N个
                    if(1 < size){
                        ObservedPlayer player1 = backPlays.get(0);
                        ObservedPlayer player2 = backPlays.get(1);
                        ObservedPlayer player = null;
                        // With show heights 300 and 500 the second wins; on a tie the
                        // earlier-registered player is kept.
                        if(player1.getShowHeight() < player2.getShowHeight()){
                            player = player2;
                        }else{
                            player = player1;
                        }
                        if(player.getUBiXVideoPlayer().playerMode != 2){
                            player.startPlay(true);
                        }
                    }
                    break;
            }

        }
    };

    private VideoPlayerManager() {
    }


    private static VideoPlayerManager instance = null;

    public void pauseAll(){
        if (handler != null && pollTask != null) {
            // 1. 停止轮询任务
            handler.removeCallbacks(pollTask);
            // Clears every pending post on this handler, not only the poll task.
            handler.removeCallbacksAndMessages(null);
            
            // 2. 暂停所有播放器
            if (observers != null && observers.size() > 0) {
                for (Map.Entry<Integer, ObservedPlayer> entry : observers.entrySet()) {
                    ObservedPlayer player = entry.getValue();
                    // 无论是否满足条件，退出时都尝试暂停
                    player.onVideoPause();
                }
            }
        }
    }

    public void start(){
        if (handler != null && pollTask != null) {
            enabled = true;
            // 启动轮询
            handler.postDelayed(pollTask, 500);
        }
    }


    public void stopAndClear(){
        if (handler != null && pollTask != null) {
            handler.removeCallbacks(pollTask);
        }
        observers.clear();
    }

    public void destroy(){
        if (handler != null && pollTask != null) {
            // 1. 停止轮询任务
            handler.removeCallbacks(pollTask);
            // Nulling handler and pollTask makes the guarded methods no-ops afterward;
            // schedulePoll and onScrolling use handler without a guard, so they belong before
            // destroy.
            pollTask = null;
            handler = null;
        }
        if (instance != null) {
            // Clearing the static reference lets the next getInstance build a fresh manager;
            // observers are paused below but stay in the map.
            instance = null;
        }
        
        // 2. 暂停所有播放器
        if (observers != null && observers.size() > 0) {
            for (Map.Entry<Integer, ObservedPlayer> entry : observers.entrySet()) {
                ObservedPlayer player = entry.getValue();
                player.onVideoPause();
            }
        }
    }

    public static synchronized VideoPlayerManager getInstance() {
        if (instance == null) {
            instance = new VideoPlayerManager();
        }
        return instance;
    }


    @Override
    public synchronized void addObserver(ObservedPlayer player, int position) {
        if (observers != null) {
            // A duplicate position keeps the player already registered and only logs.
            if(!observers.containsKey(position)){
                observers.put(position, player);
                PlayerLog.debug("--add observer：" + position);
            }else{
                PlayerLog.debug("--has add observer" + position);
            }
        }
    }

    public void schedulePoll(boolean isPoll){
        if(isPoll && enabled){
            handler.postDelayed(pollTask, 500);
        }
    }

    public void refreshPlayer(ObservedPlayer player, int position){
        try {
            int playerState = player.getPlayState();
            // Only a player in state 4 is refreshed; a refresh failure is logged, and the poll is
            // then brought forward to run in 100 ms.
            if (playerState == 4) {
                try {
                    player.getUBiXVideoPlayer().refresh();
                } catch (Exception e) {
                    PlayerLog.error(e.toString());
                }
                if (handler != null && pollTask != null) {
                    handler.removeCallbacks(pollTask);
                    handler.postDelayed(pollTask, 100);
                }
            }
        }catch (Throwable e){
            PlayerLog.debug(e.toString());
        }
    }

    @Override
    public synchronized void removeObserver(ObservedPlayer player, int position) {
        if (observers != null) {
            // Removal goes by position only; the player argument is not consulted.
            if(observers.containsKey(position)){
                observers.remove(position);
                PlayerLog.debug("--remove observer：" + position);
            }else{
                PlayerLog.debug("--has removed observer：" + position);
            }
        }
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public synchronized void onScrolling(boolean isScrolling) {
        if(isScrolling && enabled){
            // The flag drops to false on the first scrolling call, so later calls post nothing
            // until start or setEnabled restores it.
            enabled = false;
            handler.postDelayed(pollTask, 500);
        }
    }

    public void pauseActive(){
        try {
            if (observers != null && observers.size() > 0) {
                for (Map.Entry<Integer, ObservedPlayer> entry : observers.entrySet()) {
                    ObservedPlayer player = entry.getValue();
                    boolean isAttach = player.isActive();
                    int playerState = player.getPlayState();
                    // The single & evaluates getPlayState for every player even when it is not
                    // active; any throw ends the loop and is only logged.
                    if(isAttach & playerState == 4){
                        player.onVideoPause();
                    }
                }
            }
        }catch (Throwable e){
            PlayerLog.debug(e.toString());
        }
    }
}
