/*
 * Holds a path as two parallel segment lists, display names (nodePath) and real ids (realPath),
 * plus a depth counter that follows the name list. Constructors, appendBy and appendSelf either
 * split a linear string on File.separator and drop empty parts, or add one whole segment.
 * startsWith and trimStart compare both lists index by index up to the depth, so they depend on
 * the lists staying aligned. appendBy and copy return new objects, while appendSelf, removeLast,
 * clear and revertSelf change this one; getNamePath and getIdPath expose the live lists.
 */
package cn.fentelin.unetworking.transport.data;

import android.text.TextUtils;
import android.util.Pair;

import cn.fentelin.unetworking.transport.util.StringUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 节点的两种类型的路径存储。不存在绝对与相对路径之分，只存在 “结构路径” 与 "真实路径"。
 * SmartPath dir = new SmartPath("/nodePath/Test","/rootId/xxx",true);
 * 需要根据类似linux/win路径分割符进行路径处理时，请使用SmartPath进行存储路径
 */

public class SmartPath{

    private static final String TAG = SmartPath.class.getSimpleName();

    private static final String SEPARATOR = File.separator;
    private static final char SEPARATORCHAR = File.separatorChar;

    private List<String> nodePath;//节点结构路径
    private List<String> realPath;//节点真实路径
    /**
     * Counts nodePath segments only. In linear mode the two strings are split separately, so
     * "/a/b" with "/x" gives depth 2 but one real segment.
     */
    private int hierarchyDepth = 0;

    public SmartPath(){
        nodePath = new ArrayList<>();
        realPath = new ArrayList<>();
        hierarchyDepth = 0;
    }

    /**
     * 初始化
     * @param nodePath 结构路径，一般为用户先前输入或选择的路径
     * @param realPath 真实路径
     * @param linearPath nodePath是否为一般linux类型的相对或绝对路径
     */
    public SmartPath(String nodePath, String realPath, boolean linearPath){

        this.nodePath = new ArrayList<>();
        this.realPath = new ArrayList<>();
        hierarchyDepth = 0;

        if(linearPath){
            if(!TextUtils.isEmpty(nodePath)) {
                // Leading and doubled separators give empty parts that are skipped:
                // "/nodePath/Test" splits to "", "nodePath", "Test" and yields depth 2.
                String[] ss = nodePath.split(SEPARATOR);
                for (int i = 0; i < ss.length; i++) {
                    String copy = ss[i];
                    if (!TextUtils.isEmpty(copy)) {
                        this.nodePath.add(copy);
                        hierarchyDepth++;
                    }
                }
            }

            if(!TextUtils.isEmpty(realPath)) {
                String[] cs = realPath.split(SEPARATOR);
                for (int i = 0; i < cs.length; i++) {
                    String copy = cs[i];
                    if (!TextUtils.isEmpty(copy)) {
                        this.realPath.add(copy);
                    }
                }
            }
        }else{
            if(!TextUtils.isEmpty(nodePath)) {
                // Non-linear input is kept as a single segment, so any inner separators stay
                // inside it and depth is 1.
                this.nodePath.add(StringUtil.trimEnd(StringUtil.trimStart(nodePath,SEPARATOR),SEPARATOR));
                hierarchyDepth = 1;
            }
            if(!TextUtils.isEmpty(realPath)) {
                this.realPath.add(StringUtil.trimEnd(StringUtil.trimStart(realPath,SEPARATOR),SEPARATOR));
            }
        }
    }

    public int getDepth(){
        return hierarchyDepth;
    }

    /**
     * Each segment is prefixed with the separator, so ["a","b"] gives "/a/b" and an empty path
     * gives "" rather than "/".
     */
    public String nodePath(){
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < nodePath.size(); i++) {
            builder.append(SEPARATOR).append(nodePath.get(i));
        }
        return builder.toString();
    }

    public String realPath(){
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < realPath.size(); i++) {
            builder.append(SEPARATOR).append(realPath.get(i));
        }
        return builder.toString();
    }

    /**
     * 相对应于realPath()
     * @return
     */
    public String nameString() {
        return nodePath();
    }

    /**
     * 在nodePath后进行linux格式的文件路径分割 如 ＂/folder1/file＂拼接
     * @param path linux格式的文件路径
     * @return
     */
    public String appendPath(String path){
        // Builds a string only and leaves this object unchanged; with an empty nodePath the result
        // starts with a single separator.
        String temp = StringUtil.trimEnd(StringUtil.trimStart(path,SEPARATOR),SEPARATOR);
        return nodePath() + SEPARATOR + temp;
    }

    /**
     * 在realPath后进行linux格式的文件路径分割 如 ＂/folder1/file＂拼接
     * @param path linux格式的文件路径
     * @return
     */
    public String appendRealPath(String path){
        String temp = StringUtil.trimEnd(StringUtil.trimStart(path,SEPARATOR),SEPARATOR);
        return realPath() + SEPARATOR + temp;
    }

    /**
     * 返回拼接后的新SmartPath，不修改当前对象。
     * 非linearPath时若nodePath为空则不拼接，返回当前路径的副本
     */
    public SmartPath appendBy(String nodePath, String realPath, boolean linearPath) {
        SmartPath result = this.copy();

        // Linear mode splits both strings and skips empty parts, as the constructor does;
        // non-linear mode adds both strings untrimmed as one segment each, so the lists grow
        // together.
        if(linearPath){
            String[] ss = nodePath.split(SEPARATOR);
            String[] cs = realPath.split(SEPARATOR);

            for (int i = 0; i < ss.length; i++) {
                String copy = ss[i];
                if (!TextUtils.isEmpty(copy)) {
                    result.nodePath.add(copy);
                    result.hierarchyDepth++;
                }
            }

            for (int i = 0; i < cs.length; i++) {
                String copy = cs[i];
                if (!TextUtils.isEmpty(copy)) {
                    result.realPath.add(copy);
                }
            }
        }else {
            if(TextUtils.isEmpty(nodePath)) {
                return result;
            }
            result.nodePath.add(nodePath);
            result.realPath.add(realPath);
            result.hierarchyDepth++;
        }
        return result;
    }

    /**
     * 向尾部拼接一个存储名路径，修改并返回自身。
     * 非linearPath时若nodePath为空则不拼接
     */
    public SmartPath appendSelf(String nodePath, String realPath, boolean linearPath){
        if(linearPath){
            String[] ss = nodePath.split(SEPARATOR);
            String[] cs = realPath.split(SEPARATOR);

            for (int i = 0; i < ss.length; i++) {
                String copy = ss[i];
                if (!TextUtils.isEmpty(copy)) {
                    this.nodePath.add(copy);
                    hierarchyDepth++;
                }
            }

            for (int i = 0; i < cs.length; i++) {
                String copy = cs[i];
                if (!TextUtils.isEmpty(copy)) {
                    this.realPath.add(copy);
                }
            }
        }else {
            if(TextUtils.isEmpty(nodePath)) {
                return this;
            }
            this.nodePath.add(nodePath);
            this.realPath.add(realPath);
            hierarchyDepth++;
        }
        return this;
    }

    /**
     *   将Path的此对象的后面拼接到这个SmartPath的后面。
     *   例如：
     *   /test1/test2/test3/data.txt --> /test4/test5/data.xls
     *   路径会变成：
     *   /test1/test2/test3/data.txt/test4/test5/data.xls
     */
    public SmartPath appendSelf(SmartPath desPath){
        this.nodePath.addAll(desPath.nodePath);
        this.realPath.addAll(desPath.realPath);
        hierarchyDepth += desPath.hierarchyDepth;
        return this;
    }

    /**
     * 移除LastPath（树形图自上而下的路径）
     * @return 返回移除了路径中的最后一个与先前路径，
     * 并使用Pair缓存下来。Pair为空同样表明路径为空。
     */
    public Pair<String,String> removeLast(){
        String nLog, rLog;
        if(hierarchyDepth > 0){
            nLog = nodePath.remove(nodePath.size() - 1);
            // The real list can be shorter than the name list after linear input, so the id part
            // of the pair is null when it is already empty.
            rLog = realPath.isEmpty() ? null : realPath.remove(realPath.size() - 1);
            hierarchyDepth--;
            return new Pair<>(nLog,rLog);
        }
        return null;
    }

    /**
     * 移除最前面的相同路径
     * @return 若传入SmartPath为原先SmartPath的前缀则返回去掉前缀后的SmartPath，否则返回当前路径的副本
     *
     * 例子：
     * /home/a/b/c --> /home/a
     * result : /b/c
     *
     * /home/a/b/c --> /data/c
     * result : /home/a/b/c
     *
     */
    public SmartPath trimStart(SmartPath smartPath) {
        // Trims both lists from the prefix depth to this depth. Example /home/a/b/c with prefix
        // /home/a: position 2, depth 4, keeps "b","c" with depth 2. realPath must hold at least
        // hierarchyDepth entries or subList throws.
        if(startsWith(smartPath)){
            int addtendPos = smartPath.getDepth();

            SmartPath result = new SmartPath();
            result.nodePath.addAll(nodePath.subList(addtendPos,hierarchyDepth));
            result.realPath.addAll(realPath.subList(addtendPos,hierarchyDepth));
            result.hierarchyDepth = hierarchyDepth - addtendPos;
            return result;
        }else{
            return this.copy();
        }
    }

    /** 
     * 判断此路径是否是以参数的路径作为前缀的。
     * 例如：
     * [/sdcard/user/abc] --> 给定前缀为 [/sdcard/user]，
     * 则返回true。
     * 
     * 例如：
     * [/sdcard/user/abc] --> 给定前缀为 [/sdcard]，
     * 则返回true。
     * 
     * 例如：
     * [/sdcard/user/abc] --> 给定前缀为 [/]，
     * 则返回true。
     * 
     * 例如：
     * [//] --> 给定前缀为 [/]，
     * 则返回true。
     * 
     * 这些是特殊情况
     */
    public boolean startsWith(SmartPath smartPath) {
        // Both name and id must match at every index, so equal names with different ids are not a
        // prefix; a depth-0 prefix always matches.
        if(smartPath.hierarchyDepth > hierarchyDepth){
            return false;
        }
        for (int i = 0; i < smartPath.hierarchyDepth; i++) {
            if(!nodePath.get(i).equals(smartPath.nodePath.get(i))
                    || !realPath.get(i).equals(smartPath.realPath.get(i))){
                return false;
            }
        }
        return true;
    }

    /**
     * 从自身(this)中截取得到相对参数路径更下一层的路径
     *
     * 例如:
     * [/sdcard/user/abc/ccc] 给定前缀路径为[/sdcard/user/abc],
     * 则返回[/ccc]。
     *
     * 例如:
     * [/sdcard/user/abc] 给定前缀路径为[/sdcard/use],
     * 则返回[]。
     *
     *
     * @param totalPath 前缀路径
     * @return 截取后的相对路径
     */
    public String getRelativePath(SmartPath totalPath){
        // Works on name strings only and ignores ids. The character check enforces a segment
        // boundary: "/sdcard/user/abc" with prefix "/sdcard/use" finds 'r' at index 11 and returns
        // "". An equal path also returns "", and an empty prefix returns the whole path.
        String pathString = nodePath();
        String addedPathString = totalPath.nodePath();

        if(!pathString.startsWith(addedPathString)
                || pathString.length() <= addedPathString.length()
                || pathString.charAt(addedPathString.length()) != SEPARATORCHAR){
            return "";
        }

        return pathString.substring(addedPathString.length());
    }

    /**
     * 可以保险地在其他地方进行合并 SmartPath操作
     */
    public SmartPath copy(){
        // The copy gets new lists, so later appends to either object do not affect the other; the
        // segment strings themselves are shared.
        SmartPath result = new SmartPath();
        result.nodePath.addAll(nodePath);
        result.realPath.addAll(realPath);
        result.hierarchyDepth = hierarchyDepth;
        return result;
    }

    /**
     * 清空
     */
    public void clear(){
        nodePath.clear();
        realPath.clear();
        hierarchyDepth = 0;
    }

    @Override
    public boolean equals(Object o) {

        // Compares both lists but not the depth; the exact class check means subclasses are never
        // equal.
        if(o == null){
            return false;
        }

        if(o.getClass() == SmartPath.class){
            SmartPath target = (SmartPath) o;
            return nodePath.equals(target.nodePath) && realPath.equals(target.realPath);
        }else{
            return false;
        }
    }

    @Override
    public int hashCode() {
        // Built from the same two lists that equals compares, so equal paths hash the same.
        return nodePath().hashCode() +realPath().hashCode();
    }

    public String getLastName() {
        return (nodePath.size() == 0) ? null : nodePath.get(nodePath.size() - 1);
    }

    public String getParentFolderName() {
        return (nodePath.size() < 2) ? null : nodePath.get(nodePath.size() - 2);
    }

    /**
     * 将路径反转。get*Path会反转方向返回路径列表。
     */
    public void revertSelf(){
        // Both lists are reversed in place and the depth does not change.
        Collections.reverse(this.nodePath);
        Collections.reverse(this.realPath);
    }

    public List<String> getNamePath() {
        // Returns the live list; changes made through it do not update hierarchyDepth.
        return nodePath;
    }

    public List<String> getIdPath() {
        return realPath;
    }

    @Override
    public String toString() {
        return "SmartPath{" +
                "nodePath=" + nodePath +
                ", realPath=" + realPath +
                ", hierarchyDepth=" + hierarchyDepth +
                '}';
    }
}
