/*
 * Orders list items by getSs from highest to lowest. Ties are broken by placing items whose
 * getIsbind is "2" after the others, then by sort letter with "#" placed last. Among "#" items,
 * the shorter device name comes first.
 */
package com.ds.suppot;

import com.ds.listView.ImageAndText;

import java.util.Comparator;

public class PinyinComparator implements Comparator<ImageAndText> {

	public int compare(ImageAndText o1, ImageAndText o2) {

		
		if(o1.getSs()!=o2.getSs()){
			if(o1.getSs()>o2.getSs()){
				return -1;
			}else{
				return 1;
			}
		}else
			if(!o1.getIsbind().equals(o2.getIsbind())){
				if(o2.getIsbind().equals("2")){
					return -1;
				}else{
					return 1;
				}
			}else
			{
			if (o2.getSortLetters().equals("#")&&o1.getSortLetters().equals("#")) {//都为#，比较长度
				try{
					
					if(o2.getDevName().length()>o1.getDevName().length()){
						return -1;
					}else if(o2.getDevName().length()<o1.getDevName().length()){
						return 1;
					}else{
						return 0;
					}
				}catch(Exception ex){
					
				}
				
			} else {
				if (o2.getSortLetters().equals("#")) {
					return -1;
				} else if (o1.getSortLetters().equals("#")) {
					return 1;
				} else {
					return o1.getSortLetters().compareTo(o2.getSortLetters());
				}
			}
			}
			// Reached only if comparing device-name lengths throws, and o1 is then placed before
			// o2.
			return -1;
		}
		
	}
