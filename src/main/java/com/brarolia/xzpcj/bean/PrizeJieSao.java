/*
 * Holds one item as text data, a single File or a list of TImage picks, tagged by an int type,
 * with one constructor per payload kind. Jackson can also bind it, skipping unknown keys.
 */
package com.brarolia.xzpcj.bean;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.File;
import java.io.Serializable;
import java.util.List;

import org.devio.takephoto.model.TImage;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PrizeJieSao implements Serializable {

    /**
     * Set only by the File constructor or setFile; Jackson sees it as the property file through
     * getFile()/setFile().
     */
    private File mFile;
    private List<TImage> mFileList;
    private int type;//1=文本 2=小图 3=大图 4=微信 5=QQ
    private String data;
    private String id;
    private boolean isCheck;
    private String title;
    /**
     * Has no getter or setter, so Jackson never reads or writes it and nothing outside the class
     * can reach it.
     */
    private List<File> mFileListF;//本地文件


    public String getData() {
        return data;
    }

    public File getFile() {
        return mFile;
    }

    public List<TImage> getFileList() {
        return mFileList;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public int getType() {
        return type;
    }

    public boolean isCheck() {
        return isCheck;
    }

    public void setCheck(boolean check) {
        isCheck = check;
    }

    public void setData(String data) {
        this.data = data;
    }

    public void setFile(File file) {
        mFile = file;
    }

    public void setFileList(List<TImage> fileList) {
        mFileList = fileList;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * The no-argument constructor lets Jackson create the bean, since the other constructors carry
     * no creator annotation.
     */
    public PrizeJieSao(){
    }
    /**
     * Contact item: the account goes into data, not title.
     */
    public PrizeJieSao(int type, String data) {
        this.data = data;
        this.type = type;
    }

    public PrizeJieSao(int type, File file) {
        this.type = type;
        mFile = file;
    }

    /**
     * The type-only constructor leaves data, file and the list null, for the caller to fill
     * through setters.
     */
    public PrizeJieSao(int type){
        this.type=type;
    }

    public PrizeJieSao(int type, List<TImage> fileList) {
        this.type = type;
        mFileList = fileList;
    }
}
