package com.lorrilix.yourstock.blog;

public class BlogActivity extends android.app.Activity {
}
