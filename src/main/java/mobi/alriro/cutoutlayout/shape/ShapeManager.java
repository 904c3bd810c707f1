/*
 * Holds ten fixed shape resources as a single shared WBManager, each built from a name and two
 * asset paths, one for the icon and one for the image. Callers look entries up either by index, in
 * the order they were added, or by exact name.
 */
package mobi.alriro.cutoutlayout.shape;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.lib.resource.WBImageRes;
import mobi.alriro.lib.resource.WBRes;
import mobi.alriro.lib.resource.manager.WBManager;

public class ShapeManager implements WBManager {

    /**
     * Built by the first getInstance call using that call's context; later calls return the same
     * object and ignore their own context.
     */
    private static ShapeManager instance;

    private List<WBRes> resources=new ArrayList<>();

    private ShapeManager(Context context){

        // The order of adding fixes the indices: S1 is at index 0 and S10 is at index 9.
        resources.add(createRes(context, "S1", "shape/icon/01.png", "shape/res/01.png"));
        resources.add(createRes(context, "S2", "shape/icon/02.png", "shape/res/02.png"));
        resources.add(createRes(context, "S3", "shape/icon/03.png", "shape/res/03.png"));
        resources.add(createRes(context, "S4", "shape/icon/04.png", "shape/res/04.png"));
        resources.add(createRes(context, "S5", "shape/icon/05.png", "shape/res/05.png"));
        resources.add(createRes(context, "S6", "shape/icon/06.png", "shape/res/06.png"));
        resources.add(createRes(context, "S7", "shape/icon/07.png", "shape/res/07.png"));
        resources.add(createRes(context, "S8", "shape/icon/08.png", "shape/res/08.png"));
        resources.add(createRes(context, "S9", "shape/icon/09.png", "shape/res/09.png"));
        resources.add(createRes(context, "S10", "shape/icon/10.png", "shape/res/10.png"));

    }

    public static ShapeManager getInstance(Context context){
        if(instance==null){
            instance=new ShapeManager(context);
        }
        return instance;
    }

    /**
     * Both the icon and the image use the ASSERT location type, so the file names are paths inside
     * the app's assets, and each resource keeps the given context.
     */
    private WBImageRes createRes(Context ctx,String name,String iconName,String imgName){
        WBImageRes res=new WBImageRes();
        res.setContext(ctx);
        res.setIconType(WBRes.LocationType.ASSERT);
        res.setImageType(WBRes.LocationType.ASSERT);
        res.setName(name);
        iconName.getBytes();
        res.setIconFileName(iconName);
        res.setImageFileName(imgName);
        return res;
    }

    @Override
    public int getCount() {
        return resources.size();
    }

    @Override
    public WBRes getRes(int index) {
        // The index must be from 0 to 9; any other value makes List.get throw
        // IndexOutOfBoundsException.
        return resources.get(index);
    }

    @Override
    public WBRes getRes(String name) {
        // Scans in index order and returns the first resource whose name matches exactly, or null
        // if none does. For example, "S3" returns the entry at index 2 and "S11" returns null.
        for(int i=0;i<resources.size();i++){
            WBRes res=resources.get(i);
            if(res.getName().compareTo(name)==0){
                return res;
            }
        }
        return null;
    }

    @Override
    public boolean isRes(String name) {
        return false;
    }
}
