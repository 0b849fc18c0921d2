/*
 * Adapts a list of string-keyed maps to rows of an inflated layout that holds a large and a small
 * text view. The keys and ids arrays pair up by index: the value under keys[0] goes to the view
 * ids[0], and the value under keys[1] goes to ids[1]. The public isShow flag decides whether the
 * small line can appear. When the flag is off, or the row's small value is null or empty, the
 * small view is hidden and the large text is centred vertically.
 */
package com.dorlatix.newAndroidzb;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

public class AdapterDialog extends BaseAdapter
{
	private Context context;
	public boolean isShow=false;
	private ArrayList<HashMap<String,Object>> adapterArrayList;
	private int resource;
	public String[] keys;
	private int[] ids;
	private LayoutInflater layoutInflater;
	public AdapterDialog(Context context,ArrayList<HashMap<String,Object>> group,int resource, 
			String[] keys,int[] ids)
	{   
	    this.context=context;
	    this.adapterArrayList=group;
	    this.resource=resource;
	    this.keys=keys;
	    this.ids=ids;
	}
	
	public int getCount() 
	{      
		return adapterArrayList.size();
	}
	public Object getItem(int position) 
	{         
		return adapterArrayList.get(position);
	}
	public long getItemId(int position) 
	{          
		return position;
	}
	private ViewHolder viewholder; 	

	public View getView(int position, View convertView, ViewGroup parent) 
	{               
	        	
			// The first time a row view is inflated, its two TextViews are looked up once and kept
			// in a ViewHolder stored as the view's tag; a recycled view takes them back from that
			// tag.
			if(convertView==null)
			{    
				 layoutInflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);   
				 convertView=layoutInflater.inflate(resource, null,false);
			 
				 viewholder=new ViewHolder();
				 viewholder.textbig=(TextView)convertView.findViewById(ids[0]);
				 viewholder.texts=(TextView)convertView.findViewById(ids[1]);
				
			     convertView.setTag(viewholder);       
			}
			else
			{
				viewholder=(ViewHolder)convertView.getTag();
			} 
	       
			try 
			{
			   // A missing value under keys[0] makes toString throw, and the catch turns that into
			   // blank text.
			   viewholder.textbig.setText(adapterArrayList.get(position).get(keys[0]).toString());
			} 
			catch (Exception e) 
			{
				viewholder.textbig.setText("");
			}
			Object small=adapterArrayList.get(position).get(keys[1]);
			String strsmall=small==null?null:small.toString();
			if(isShow)
			{
				if(strsmall==null||"".equals(strsmall))
				{
					viewholder.texts.setVisibility(View.GONE);
					viewholder.textbig.setGravity(Gravity.CENTER_VERTICAL);
	    		}
				else
				{
					try
					{
						viewholder.texts.setText(strsmall);
				    }
					catch(Exception ex)
				    {
						viewholder.texts.setText("");
				    }
					viewholder.texts.setVisibility(View.VISIBLE);
	    		}
			}
			else
			{
				viewholder.texts.setVisibility(View.GONE);
				viewholder.textbig.setGravity(Gravity.CENTER_VERTICAL);
		   	}
			
			// Neither text view takes focus, so focus stays with the row itself.
			viewholder.textbig.setFocusable(false);
			viewholder.texts.setFocusable(false);
			
			return convertView;    
	}
	public class ViewHolder
	{         
		public TextView textbig;
		public TextView texts;
	}

}
