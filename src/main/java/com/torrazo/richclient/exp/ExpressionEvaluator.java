package com.torrazo.richclient.exp;

public class ExpressionEvaluator extends com.torrazo.unipaas.management.exp.ExpressionEvaluator {
}
