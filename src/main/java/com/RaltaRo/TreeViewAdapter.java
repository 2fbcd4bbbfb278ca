/*
 * Adapts one TreeNode as an expandable list with a single group, the node's parent, whose children
 * are the node's childs. Every row, here and in SuperTreeViewAdapter, is a new TextView made by
 * GetTextView at the fixed GetItemHeight. That fixed height is what the outer list relies on to
 * resize this one.
 */
package com.RaltaRo;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * The inner tree of ActivityTreeCategorySelect: one second-level category as its only group, with
 * its third-level names as the children.
 */
public class TreeViewAdapter extends BaseExpandableListAdapter {

	/**
	 * parent and every entry of childs are shown through toString, so any object can serve as a
	 * label.
	 */
	public static class TreeNode {
		public Object parent;
		public List<Object> childs = new ArrayList<Object>();
	}

	private Context parentContext;
	private TreeNode treeNode;

	public TreeViewAdapter(Context context, TreeNode node) {
		parentContext = context;
		treeNode = node;
	}

	/**
	 * Every row of the tree is this high, so the outer list can make room for an expanded group.
	 */
	public static int GetItemHeight(Context context) {
		// 48 density-independent pixels converted to pixels: density 2.0 gives 96 px and 1.5 gives
		// 72.
		return (int) (48 * context.getResources().getDisplayMetrics().density);
	}

	public static TextView GetTextView(Context context, Object text) {
		TextView textView = new TextView(context);
		textView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, GetItemHeight(context)));
		textView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
		// clear of the group indicator
		textView.setPadding(GetItemHeight(context) * 3 / 4, 0, 0, 0);
		textView.setText(text.toString());
		return textView;
	}

	public Object getChild(int groupPosition, int childPosition) {
		// groupPosition is ignored because there is only one group.
		return treeNode.childs.get(childPosition);
	}

	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	public int getChildrenCount(int groupPosition) {
		return treeNode.childs.size();
	}

	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		// convertView is ignored, so a new TextView is made for every row.
		return GetTextView(parentContext, getChild(groupPosition, childPosition));
	}

	public Object getGroup(int groupPosition) {
		return treeNode.parent;
	}

	public int getGroupCount() {
		return 1;
	}

	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		return GetTextView(parentContext, getGroup(groupPosition));
	}

	public boolean hasStableIds() {
		return true;
	}

	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
}
