// Stand-in for Cloud Firestore's exception (see FirebaseFirestore in stubs/).
package com.google.firebase.firestore;

public class FirebaseFirestoreException extends Exception {
}
