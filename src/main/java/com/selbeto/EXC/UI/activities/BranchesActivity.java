/*
 * Builds the branch list from BranchRepository. For each branch name it looks up the branch id,
 * fetches that id's targets and joins them with an Arabic comma into one string. It then hands the
 * list to BranchAdapter.
 */
package com.selbeto.EXC.UI.activities;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import app.data.BranchRepository;
import app.transfer.list.BranchAdapter;

import com.selbeto.EXC.Entities.Branch;
import com.selbeto.EXC.bin_yazid.R;

import java.util.ArrayList;

/**
 * The company's branches from the local DB, each with its exchange points (targets).
 */
public class BranchesActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_branches);
        setTitle(R.string.branches);
        BranchRepository repository = new BranchRepository(this);
        // The repository is opened before any of the lookups below run.
        repository.open();
        ArrayList<Branch> branches = new ArrayList<>();
        for (String name : repository.getBranchNames()) {
            // Each branch costs two lookups, name to id and then id to targets. A branch with no
            // targets gets an empty joined string, because TextUtils.join of an empty collection
            // returns "".
            branches.add(new Branch(name, TextUtils.join("، ", repository.getTargetsByRegion(repository.getBranchId(name)))));
        }
        ListView list = findViewById(R.id.branchesList);
        list.setAdapter(new BranchAdapter(branches, this));
    }
}
