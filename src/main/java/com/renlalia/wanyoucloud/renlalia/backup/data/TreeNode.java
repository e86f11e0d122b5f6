/*
 * A generic tree node holding a value, an untyped parent link and an unordered set of children.
 * traverseLeaves gathers the values of every leaf below a node by recursion.
 */
package com.renlalia.wanyoucloud.renlalia.backup.data;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class TreeNode<T> {

    private T value;
    private TreeNode parent;
    /**
     * A HashSet, so adding a child equal to one already present is a no-op, and iteration order is
     * unspecified.
     */
    private Set<TreeNode<T>> children;

    public TreeNode(T value) {
        this.value = value;
        this.parent = null;
        this.children = new HashSet<TreeNode<T>>();
    }

    public T getValue() {
        return this.value;
    }

    public TreeNode getParent() {
        return this.parent;
    }
    public void setParent(TreeNode parent) {
        this.parent = parent;
    }
    /**
     * Does not set the child's parent; callers must call setParent separately to link both ways.
     */
    public void addChild(TreeNode<T> child) {
        this.children.add(child);
    }
    public void addAll(Collection<TreeNode<T>> children) {
        this.children.addAll(children);
    }
    public Set<TreeNode<T>> getChildren() {
        return this.children;
    }

    public List<T> traverseLeaves(){
        List<T> result = new ArrayList<>();

        // A childless node counts as a leaf, so a lone root returns a one-element list with its
        // own value.
        if(this.children.size()==0){
            //leaf nodes
            result.add(value);
        }else {
            for(TreeNode<T> node : children){
                result.addAll(node.traverseLeaves());
            }
        }

        return result;
    }
}
