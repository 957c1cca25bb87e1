package com.torbedor.iReader.bookshelf.bean;

/** A book of a shelf book list (专属书单) the shelf offers. */
public class ShelfBookBean {
}
