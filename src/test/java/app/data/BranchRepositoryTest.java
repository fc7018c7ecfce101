/*
 * Checks, on the Robolectric application's database, that branch rows also serve as regions and
 * that targets are filtered by the region id they were added under. Clearing targets and adding
 * one must leave only that new row.
 */
package app.data;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class BranchRepositoryTest {

    @Test
    public void targetsFollowTheChosenRegionAndReloadReplacesThem() {
        BranchRepository repository = new BranchRepository(RuntimeEnvironment.getApplication());
        repository.open();
        repository.addBranch(0L, "الكل", 0L);
        // getRegionId returns a branch's first argument, so the second city resolves to 4, and
        // targets added with 3 or 4 belong to those regions.
        repository.addBranch(3, "صنعاء", 1);
        repository.addBranch(4, "عدن", 2);
        repository.addTarget(10, "التحرير", 3, "");
        repository.addTarget(11, "الحصبة", 3, "");
        repository.addTarget(12, "كريتر", 4, "");

        assertEquals(Arrays.asList("الكل", "صنعاء", "عدن"), repository.getRegions());
        // The id-0 row is listed among regions but not among branch names.
        assertEquals(Arrays.asList("صنعاء", "عدن"), repository.getBranchNames());
        assertEquals(4, repository.getRegionId("عدن"));
        assertEquals(Arrays.asList("التحرير", "الحصبة"), repository.getTargetsByRegion(repository.getRegionId("صنعاء")));
        // Region id 0 matches every target, so all three come back.
        assertEquals(3, repository.getTargetsByRegion(repository.getRegionId("الكل")).size());

        repository.clearTargets();
        repository.addTarget(20, "المعلا", 4, "");
        assertEquals(Arrays.asList("المعلا"), repository.getTargets());
        assertEquals(Arrays.asList("المعلا"), repository.getTargetsByRegion(4));
    }
}
