package com.example.service;

/** The caller popup shown when a call ends unanswered. */
public class CallEndDialogService extends BeforeCallStartDialog {
}
