/*
 * Models a live room: its id, host details, room details, an online count and a list of streams,
 * each stream holding address sets under three groups. Every nested type is a non-static inner
 * class of Video, and the whole tree converts to and from JSON with toJsonString and
 * parseFromJson. The object fields have no initializers, so host_info, room_info, steam and every
 * nested reference stay null until set.
 */
package com.renvalor.gjdj.bean;

import com.renvalor.gjdj.util.JsonUtils;

import java.util.List;

/**
 * Live-room payload. The underscore names Host_info and Room_info follow the JSON keys, because
 * toJsonString and parseFromJson go through field names.
 */
public class Video {
    private long id;
    /**
     * The getter and setter keep the same underscore spelling as this field and its type.
     */
    private Host_info host_info;
    private Room_info room_info;
    /**
     * Stored and returned without interpretation here.
     */
    private  int s;
    /**
     * sid and id are separate longs, and nothing here relates them.
     */
    private long sid;
    /**
     * Stored as an int with no bound check.
     */
    private int online;
    /**
     * setSteam stores the list reference it is given, and getSteam returns that same reference, so
     * changes made through either show here.
     */
    private List<Steam> steam;
    public  void setId(long id){
        this.id = id;
    }
    public  long getId(){
        return  this.id;
    }
    public  void setS(int s){
        this.s = s;
    }
    public  int getS(){
        return  this.s;
    }
    public  void setSid(long sid){
        this.sid = sid;
    }
    public  long getSid(){
        return  this.sid;
    }
    public  void setHost_info(Host_info host_info){
        this.host_info = host_info;
    }
    public  Host_info getHost_info(){
        return  this.host_info;
    }
    public  void setRoom_info(Room_info room_info){
        this.room_info = room_info;
    }
    public  Room_info getRoom_info(){
        return  this.room_info;
    }
    public  void setOnline(int online){
        this.online = online;
    }
    public  int getOnline(){
        return  this.online;
    }
    public  void setSteam(List<Steam> steam){
        this.steam = steam;
    }
    public  List<Steam>  getSteam(){
        return  this.steam;
    }
    /**
     * Because Host_info is a non-static inner class, code outside Video must create it through an
     * existing Video, for example video.new Host_info(). The same holds for each nested type
     * below.
     */
    public class  Host_info{
        private String avatar;
        private String name;
        public  void setName(String name){
            this.name = name;
        }
        public  String getName(){
            return  this.name;
        }
        public  void setAvatar(String avatar){
            this.avatar = avatar;
        }
        public  String getAvatar(){
            return  this.avatar;
        }
    }


    public class  Room_info{
        private String cover;
        private String name;
        private  String announcement;
        public  void setName(String name){
            this.name = name;
        }
        public  String getName(){
            return  this.name;
        }
        public  void setCover(String cover){
            this.cover = cover;
        }
        public  String getCover(){
            return  this.cover;
        }
        public  void setAnnouncement(String announcement){
            this.announcement = announcement;
        }
        public  String getAnnouncement(){
            return  this.announcement;
        }
    }


    /**
     * One entry of the steam list, made of a name plus a Details object with that entry's
     * addresses.
     */
    public class  Steam{
        private String name;
        private  Details details;
        public  void setName(String name){
            this.name = name;
        }
        public  String getName(){
            return  this.name;
        }
        public  void setDetails(Details details){
            this.details = details;
        }
        public  Details getDetails(){
            return  this.details;
        }
    }


    /**
     * Groups three holders of the same shape, Rtmp, Hdl and Hls, each with sd, hd and bd strings.
     * Each reference is null until its setter runs.
     */
    public class  Details{
        private Rtmp rtmp;
        private Hdl hdl;
        private Hls hls;
        public  void setRtmp(Rtmp rtmp){
            this.rtmp = rtmp;
        }
        public  Rtmp getRtmp(){
            return  this.rtmp;
        }
        public  void setHdl(Hdl hdl){
            this.hdl = hdl;
        }
        public  Hdl getHdl(){
            return  this.hdl;
        }
        public  void setHls(Hls hls){
            this.hls = hls;
        }
        public  Hls getHls(){
            return  this.hls;
        }
    }


    /**
     * Hls, Hdl and Rtmp declare the same three String fields with matching accessors, but nothing
     * links them, so editing one leaves the other two as they are.
     */
    public class  Hls{
        private  String sd;
        private  String hd;
        private  String bd;
        public  void setSd(String sd){
            this.sd = sd;
        }
        public  String getSd(){
            return  this.sd;
        }
        public  void setHd(String hd){
            this.hd = hd;
        }
        public  String getHd(){
            return  this.hd;
        }
        public  void setBd(String bd){
            this.bd = bd;
        }
        public  String getBd(){
            return  this.bd;
        }
    }


    public class  Hdl{
        private  String sd;
        private  String hd;
        private  String bd;
        public  void setSd(String sd){
            this.sd = sd;
        }
        public  String getSd(){
            return  this.sd;
        }
        public  void setHd(String hd){
            this.hd = hd;
        }
        public  String getHd(){
            return  this.hd;
        }
        public  void setBd(String bd){
            this.bd = bd;
        }
        public  String getBd(){
            return  this.bd;
        }
}


    public class  Rtmp{
    private  String sd;
    private  String hd;
    private  String bd;
    public  void setSd(String sd){
        this.sd = sd;
    }
    public  String getSd(){
        return  this.sd;
    }
    public  void setHd(String hd){
        this.hd = hd;
    }
    public  String getHd(){
        return  this.hd;
    }
    public  void setBd(String bd){
        this.bd = bd;
    }
    public  String getBd(){
        return  this.bd;
    }
}

    public String toJsonString() {
        return JsonUtils.toJson(this);
    }

    public static Video parseFromJson(String json) {
        return JsonUtils.fromJson(json, Video.class);
    }
}
