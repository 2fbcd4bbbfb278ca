/*
 * Adapts a list of SuperTreeNode to an ExpandableListView. Each child row is built as a fresh
 * inner ExpandableListView holding a TreeViewAdapter for one TreeNode, which gives the tree three
 * levels. Row heights come from TreeViewAdapter.GetItemHeight. A nested list gets only the height
 * it was laid out with, so the inner list resizes itself when it expands or collapses.
 * UpdateTreeNode and RemoveAll change the data without notifying, so the views refresh only when
 * the adapter is notified.
 */
package com.RaltaRo;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;

import java.util.ArrayList;
import java.util.List;

/**
 * The outer tree of ActivityTreeCategorySelect: a group per top category, and each child row an
 * inner ExpandableListView (a TreeViewAdapter) for one second-level category. The inner list's id
 * is that second-level index, and its third-level clicks go to the given listener.
 */
public class SuperTreeViewAdapter extends BaseExpandableListAdapter {

	/**
	 * parent is the group label, shown through its toString; childs holds one TreeNode per
	 * second-level entry.
	 */
	public static class SuperTreeNode {
		public Object parent;
		public List<TreeViewAdapter.TreeNode> childs = new ArrayList<TreeViewAdapter.TreeNode>();
	}

	private List<SuperTreeNode> superTreeNodes = new ArrayList<SuperTreeNode>();
	private Context parentContext;
	private ExpandableListView.OnChildClickListener stvClickEvent;

	public SuperTreeViewAdapter(Context context, ExpandableListView.OnChildClickListener listener) {
		parentContext = context;
		stvClickEvent = listener;
	}

	public List<SuperTreeNode> GetTreeNode() {
		return superTreeNodes;
	}

	public void UpdateTreeNode(List<SuperTreeNode> nodes) {
		// Keeps the given list itself, not a copy, so later changes to it show through.
		superTreeNodes = nodes;
	}

	public void RemoveAll() {
		// Empties the current list in place, so a list passed to UpdateTreeNode is emptied for its
		// owner too.
		superTreeNodes.clear();
	}

	public Object getChild(int groupPosition, int childPosition) {
		return superTreeNodes.get(groupPosition).childs.get(childPosition);
	}

	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	public int getChildrenCount(int groupPosition) {
		return superTreeNodes.get(groupPosition).childs.size();
	}

	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		final TreeViewAdapter.TreeNode node = (TreeViewAdapter.TreeNode) getChild(groupPosition, childPosition);
		// convertView is ignored: every call makes a new inner list and adapter, so an inner list
		// loses its expanded state whenever its row is rebuilt.
		final ExpandableListView treeView = new ExpandableListView(parentContext);
		final int iItemHeight = TreeViewAdapter.GetItemHeight(parentContext);
		treeView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, iItemHeight));
		treeView.setAdapter(new TreeViewAdapter(parentContext, node));
		treeView.setId(childPosition);
		treeView.setOnChildClickListener(stvClickEvent);

		// the inner list grows to show its third level, and shrinks back to its one row
		treeView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
			public void onGroupExpand(int group) {
				// The group row plus its children, with dividers between them: 3 children at 48 px
				// with 2 px dividers give 4*48 + 3*2 = 198.
				int iRows = node.childs.size() + 1;
				treeView.getLayoutParams().height = iRows * iItemHeight + (iRows - 1) * treeView.getDividerHeight();
				treeView.requestLayout();
			}
		});
		treeView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
			public void onGroupCollapse(int group) {
				// Back to the height of the single group row.
				treeView.getLayoutParams().height = iItemHeight;
				treeView.requestLayout();
			}
		});
		return treeView;
	}

	public Object getGroup(int groupPosition) {
		return superTreeNodes.get(groupPosition).parent;
	}

	public int getGroupCount() {
		return superTreeNodes.size();
	}

	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		return TreeViewAdapter.GetTextView(parentContext, getGroup(groupPosition));
	}

	public boolean hasStableIds() {
		return true;
	}

	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
}
