/*
 * Draws a colored dot for each device uuid held in the DEVICES map. setDEVICES syncs the map with
 * a list: new uuids get an unplaced entry, uuids no longer listed are removed, and the view is
 * invalidated. On the next onDraw, each unplaced entry gets a random color and a random position
 * inside a circle around the view center that does not overlap a placed dot. After that it is
 * redrawn at the same spot and color.
 */
package com.galsaza.view.custom_view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.galsaza.model.DeviceItem;

import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class KernelRelativeLayout extends RelativeLayout{
	/** 设备圆点信息 */
	class DEVICE{
		/** x，y坐标和颜色 */
		int x,y,colorIndex;
		/** 是否已经放置在图上 */
		boolean placed;
	}
	
	class POINT{
		int x,y;
	}
	
	/**
	 * This is the dot radius in pixels; two dots count as overlapping when their centers are
	 * closer than 2 * 15 = 30.
	 */
	int RADIUS = 15;
	/**
	 * 用来获得随机数和 高、宽
	 */
	Random rand = new Random();
	int height,width;
	int countOfDevices = 0;
	/**
	 * The map is keyed by uuid and shared between setDEVICES, which adds and removes entries, and
	 * onDraw, which places and draws them.
	 */
	HashMap<String, DEVICE> DEVICES = new HashMap<String, KernelRelativeLayout.DEVICE>();
	/**
	 * 圆点颜色
	 */
	int[] colors = {-808564, -7816740, -1928038, -1971278, -5334084, -4469527, -3416676, -9795936, -4276134, -1971278};
	Context context;
	public KernelRelativeLayout(Context context,AttributeSet attrs) {
		super(context,attrs);
		this.context = context;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		// getPoint reads these size fields, so positions can only be chosen after they are
		// refreshed here.
		height = getHeight(); width = getWidth();
		Paint p = new Paint();
		for (HashMap.Entry<String, DEVICE> entry : DEVICES.entrySet()){
			String key = entry.getKey();
	        DEVICE value = entry.getValue();
	        if(!value.placed){//描点
	        	// Because placed is set before getPoint runs, the overlap check also measures
	        	// against this entry's current x and y, which is (0,0) for a new device.
	        	value.placed = true;
	        	// nextInt(10) yields 0 to 9, which matches the ten entries in colors.
	        	value.colorIndex = rand.nextInt(10);
	        	POINT point = getPoint();
	        	value.x = point.x;
	        	value.y = point.y;
	        	p.setColor(colors[value.colorIndex]);
	        	canvas.drawCircle(value.x, value.y, RADIUS, p);
	        	// Putting back an existing key only replaces its value, so the entry-set loop is
	        	// not structurally changed.
	        	DEVICES.put(key, value);
	        }else{
	        	p.setColor(colors[value.colorIndex]);
	        	canvas.drawCircle(value.x, value.y, RADIUS, p);
	        }
		}
	}

	/**
	 * 获得一条未使用的点线,若和使用中的点重叠的情况下，则递归返回
	 */
	private POINT getPoint(){
		POINT point = new POINT();
		boolean flag = true;
		double rotationAngle = rand.nextDouble()*2*Math.PI;
		// The distance from the center is drawn from 0 up to (width - 80) / 2 - 1. A width of 480
		// gives 0 to 199, keeping dots at least 40 px in from the sides. nextInt throws unless
		// width is at least 82, and height plays no part in the bound.
		int radius = rand.nextInt((width-80)/2);
		int x = (int)(Math.sin(rotationAngle)*radius)+width/2;
		int y = (int)(Math.cos(rotationAngle)*radius)+height/2;
		// Only placed dots are compared, using the Euclidean distance between centers.
		for (HashMap.Entry<String, DEVICE> entry_loop : DEVICES.entrySet()){
			if(!entry_loop.getValue().placed){
				continue;
			}else if(Math.sqrt((x-entry_loop.getValue().x)*(x-entry_loop.getValue().x)+(y-entry_loop.getValue().y)*(y-entry_loop.getValue().y))
					<RADIUS*2){
				flag = false;
				break;
			}
    	}
		if(flag){
			point.x = x;
			point.y = y;
		}else{
			// On overlap the method retries by recursion with fresh random angle and distance,
			// until a free spot is found.
			point = getPoint();
		}
		return point;
	}
	
	/**
	 * Only the uuid of each item is used. Duplicate uuids in the list map to a single entry.
	 */
	public void setDEVICES(List<DeviceItem> countryList) {
		List<String> existUUIDs = new ArrayList<String>();
		for(DeviceItem dv : countryList){
			existUUIDs.add(dv.uuid);
			if(!DEVICES.containsKey(dv.uuid))
			{//添加新设备
				DEVICE device = new DEVICE();
				device.placed = false;
				DEVICES.put(dv.uuid, device);
			}
		}
		/** 删除不存在的 */
		Iterator<Map.Entry<String, DEVICE>> iterator = DEVICES.entrySet().iterator(); //通过迭代器在遍历中删除集合中的元素
		try {
			while (iterator.hasNext()) {  
				String uuid = iterator.next().getKey();
				if(!existUUIDs.contains(uuid)){
					iterator.remove();
				}
			}
			// The repaint is requested only when the removal loop finishes without an exception.
			invalidate();
		}catch(ConcurrentModificationException e) {
            e.printStackTrace();
        }
		
	}
	
	
}
