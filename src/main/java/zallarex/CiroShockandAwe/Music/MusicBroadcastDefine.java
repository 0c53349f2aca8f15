/*
 * Holds four broadcast action names, and each string's value is the same as its constant's name.
 */
package zallarex.CiroShockandAwe.Music;

public class MusicBroadcastDefine {
    public final static String StartPlay ="StartPlay";
    public final static String PlayCurentFinish ="PlayCurentFinish";
    public final static String VisualizersetEnabledture ="VisualizersetEnabledture";
    public final static String VisualizersetEnabledfalse ="VisualizersetEnabledfalse";
}
