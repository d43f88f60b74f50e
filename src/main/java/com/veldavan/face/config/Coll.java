package com.veldavan.face.config;

/**
 * Collection settings: the upload protocol for face, the document and its reading for NFC.
 */
public class Coll {
    public Integer uploadProtocol;
    public String docType;
    public String docInputMode;
    public int retry = 3;
    public String readImg;
}
