/*
 * Plays a voice clip that arrives as Base64 text, caching it as a file first. PlayingVoice
 * resolves the file name under WsConnection.SD_PATH/VOICE_CANCHE and refuses names that resolve
 * outside that folder. It decodes str into the file only when the file is not there yet. It then
 * toggles playback on the MediaPlayer held by the getInstence singleton, with playState tracking
 * whether a clip is running.
 */
package com.quavavex.tadpole.utils;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.widget.Toast;

import com.quavavex.tadpole.utils.edcoder.BASE64Encoder;
import com.quavavex.tadpole.ws.WsConnection;

import java.io.File;
import java.io.IOException;

public class VoiceUtils {
    public static VoiceUtils instence = null;
    /**
     * Being synchronized stops two threads from both seeing null and creating separate instances;
     * the public constructor still allows other instances.
     */
    public static synchronized VoiceUtils getInstence(){
        if(instence == null){
            instence = new VoiceUtils();
        }

        return instence;
    }
    public VoiceUtils(){

    }
    public MediaPlayer mPlayer;
    public boolean playState = false;
    public void PlayingVoice(Context context,String str,String path){

        String base = WsConnection.SD_PATH + "/" + WsConnection.VOICE_CANCHE;
        // For "msg1" this gives base + "/msg1.amr"; for "a/b.wav" it gives base + "/a/b.wav".
        path = base + sanitizePath(path);
        if (!isInsideDir(new File(base), new File(path))) {
            return;
        }
        File dir = new File(path).getParentFile();
        if(dir.exists() || dir.mkdirs()){

            File mAudioPath = new File(path);
            if(!mAudioPath.exists()){
                // decoder
                try {
                    BASE64Encoder.decoderBase64File(str, path);
                } catch (Exception e1) {
                    e1.printStackTrace();
                    Toast.makeText(context, "转换出错", Toast.LENGTH_SHORT).show();
                    return;
                }
            }

            // A call while a clip is playing stops that clip instead of starting the new one, so
            // the same call acts as both play and stop.
            if(!playState){
                mPlayer = new MediaPlayer();
                Uri.parse(str);
                try {
                    mPlayer.setDataSource(path);
                    mPlayer.prepare();
                    mPlayer.start();
                    playState = true;
                    mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                        public void onCompletion(MediaPlayer arg0) {
                            // After this release, the next call creates a fresh player because
                            // playState is false.
                            if (playState) {
                                playState = false;
                            }
                            arg0.release();
                        }
                    });
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (SecurityException e) {
                    e.printStackTrace();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            else if(mPlayer.isPlaying()){
                mPlayer.stop();
                mPlayer.release();
                playState = false;
            }
            else
            {
                // playState was true but the player is no longer playing, so only the flag is
                // reset and nothing plays.
                playState = false;
            }

        }
    }

    private boolean isInsideDir(File base, File file) {
        try {
            String basePath = base.getCanonicalPath();
            String filePath = file.getCanonicalPath();
            // The appended separator keeps a sibling such as base + "x" from passing the prefix
            // test, and canonical paths resolve ".." steps first.
            return filePath.startsWith(basePath + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    private String sanitizePath(String path) {
        if (!path.startsWith("/")) {
            path = "/" + path;
        }
        if (!path.contains(".")) {
            path += ".amr";
        }
        return path;
    }
}
