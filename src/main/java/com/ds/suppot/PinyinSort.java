/*
 * Sorts device items with PinyinComparator and then rebuilds them into a new list in four groups.
 * First come items with getSs above zero and getIsbind "1", then other items with getSs above
 * zero. Next come items with getSs zero or below and getIsbind "1", then the remaining items. Each
 * group keeps the comparator order, and the input list is also left sorted in place.
 */
package com.ds.suppot;

import com.ds.listView.ImageAndText;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PinyinSort {
	
	
	private static PinyinComparator pinyinComparator;
	
	
	public static List<ImageAndText> Stort(List<ImageAndText> dataArray) {
		// 根据a-z进行排序源数据
		
		pinyinComparator = new PinyinComparator();
		Collections.sort(dataArray, pinyinComparator);
		List<ImageAndText> SortdataArray = new ArrayList<ImageAndText>();
		List<ImageAndText> onlinesharedataArray = new ArrayList<ImageAndText>();
		List<ImageAndText> offlinedataArray = new ArrayList<ImageAndText>();
		List<ImageAndText> sharedataArray = new ArrayList<ImageAndText>();
		new CharacterParser();
		for (int i = 0; i < dataArray.size(); i++) {
			if(dataArray.get(i).getSs()>0){
				if(dataArray.get(i).getIsbind().equals("1")){
					SortdataArray.add(dataArray.get(i));
				}else{
					onlinesharedataArray.add(dataArray.get(i));
				}
				
			}else{
				offlinedataArray.add(dataArray.get(i));
			}
		}
		Collections.sort(dataArray, pinyinComparator);
		Collections.sort(onlinesharedataArray, pinyinComparator);
		Collections.sort(offlinedataArray, pinyinComparator);
		
		SortdataArray.addAll(onlinesharedataArray);
		// Items with getSs zero or below are split by getIsbind, so "1" items come before all
		// others in the result.
		for (int i = 0; i < offlinedataArray.size(); i++) {
			
			
			if(offlinedataArray.get(i).getIsbind().equals("1")){//非共享设备
				
				SortdataArray.add(offlinedataArray.get(i));
			}else{//共享设备
				sharedataArray.add(offlinedataArray.get(i));
			}
		}
		SortdataArray.addAll(sharedataArray);
		return SortdataArray;
	}
}
