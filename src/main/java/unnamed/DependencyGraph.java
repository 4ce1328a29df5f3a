package unnamed;

import androidx.collection.SimpleArrayMap;
import androidx.core.util.Pools;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * 有向图：管理节点和边，提供拓扑排序并检测循环依赖。
 * 边列表通过对象池复用。
 */
public final class DependencyGraph {

    /**
     * 列表对象池，用于复用边列表。
     */
    public final Pools.Pool listPool = new Pools.SimplePool(10);

    /**
     * 边存储：节点 → 该节点的出边目标列表（无出边时为 null）。
     */
    public final SimpleArrayMap nodeEdges = new SimpleArrayMap();

    /**
     * 排序结果缓存，每次拓扑排序时复用。
     */
    public final ArrayList sortedResult = new ArrayList<>();

    /**
     * 访问标记缓存：DFS 遍历时标记正在访问的节点，检测循环依赖。
     */
    public final HashSet visiting = new HashSet<>();

    /**
     * 向图中添加一个节点；节点已存在时什么都不做。
     *
     * @param node 要添加的节点
     */
    public void addNode(Object node) {
        if (!nodeEdges.containsKey(node)) {
            nodeEdges.put(node, null);
        }
    }

    /**
     * 向图中添加一条从 from 到 to 的边。
     *
     * @param from 起始节点
     * @param to 目标节点
     * @throws IllegalArgumentException 如果任一节点不存在
     */
    public void addEdge(Object from, Object to) {
        if (!nodeEdges.containsKey(from) || !nodeEdges.containsKey(to)) {
            throw new IllegalArgumentException("All nodes must be present in the graph before being added as an edge");
        }

        ArrayList dependencies = (ArrayList) nodeEdges.get(from);
        if (dependencies == null) {
            dependencies = obtainList();
            nodeEdges.put(from, dependencies);
        }
        dependencies.add(to);
    }

    /**
     * 清空图中的所有节点和边，并把边列表回收到对象池。
     */
    public void clear() {
        int size = nodeEdges.size();
        for (int index = 0; index < size; index++) {
            ArrayList value = (ArrayList) nodeEdges.valueAt(index);
            if (value != null) {
                recycleList(value);
            }
        }
        nodeEdges.clear();
    }

    /**
     * 对图进行拓扑排序（深度优先搜索），每个节点排在其出边目标之后。
     *
     * 注意：
     * - 返回的列表是内部缓存，不要缓存或修改
     */
    public ArrayList topologicalSort() {
        sortedResult.clear();
        visiting.clear();

        // Go through all of the nodes and visit them
        int size = nodeEdges.size();
        for (int index = 0; index < size; index++) {
            visit(nodeEdges.keyAt(index), sortedResult, visiting);
        }

        return sortedResult;
    }

    /**
     * 返回所有有边指向指定节点的节点。
     *
     * @param node 要查询的节点
     * @return 依赖该节点的节点列表，如果没有则返回 null
     */
    public List getDependents(Object node) {
        int size = nodeEdges.size();
        ArrayList outgoingEdges = null;
        for (int index = 0; index < size; index++) {
            ArrayList dependencies = (ArrayList) nodeEdges.valueAt(index);
            if (dependencies != null && dependencies.contains(node)) {
                if (outgoingEdges == null) {
                    outgoingEdges = new ArrayList<>();
                }
                outgoingEdges.add(nodeEdges.keyAt(index));
            }
        }
        return outgoingEdges;
    }

    /**
     * 检查给定节点是否为任何"from"节点的"to"节点。
     *
     * @param node 要检查的节点
     * @return 如果该节点有依赖者则返回 true，否则返回 false
     */
    public boolean hasDependents(Object node) {
        int size = nodeEdges.size();
        for (int index = 0; index < size; index++) {
            ArrayList edges = (ArrayList) nodeEdges.valueAt(index);
            if (edges != null && edges.contains(node)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 检查给定节点是否存在于图中。
     *
     * @param node 要检查的节点
     * @return 如果节点存在则返回 true，否则返回 false
     */
    public boolean hasNode(Object node) {
        return nodeEdges.containsKey(node);
    }

    /**
     * 深度优先搜索（DFS）遍历图。
     *
     * @param node 当前访问的节点
     * @param sorted 排序结果列表
     * @param visited 访问标记集合
     * @throws RuntimeException 如果检测到循环依赖
     */
    public final void visit(Object node, ArrayList sorted, HashSet visited) {
        if (sorted.contains(node)) {
            // Already visited this node, just return
            return;
        }

        if (visited.contains(node)) {
            throw new RuntimeException("This graph contains cyclic dependencies");
        }

        // Add temp mark
        visited.add(node);

        // Go through all of the nodes that the current node points to
        ArrayList edges = (ArrayList) nodeEdges.get(node);
        if (edges != null) {
            int size = edges.size();
            for (int index = 0; index < size; index++) {
                visit(edges.get(index), sorted, visited);
            }
        }

        // Remove temp mark
        visited.remove(node);

        // Add the node after the nodes it points to
        sorted.add(node);
    }

    /**
     * 从对象池获取一个列表。
     *
     * @return 列表对象（可能是新创建的或复用的）
     */
    public final ArrayList obtainList() {
        ArrayList list = (ArrayList) listPool.acquire();
        return list == null ? new ArrayList<>() : list;
    }

    /**
     * 清空列表内容并放回对象池。
     *
     * @param list 要回收的列表
     */
    public final void recycleList(ArrayList list) {
        list.clear();
        this.listPool.release(list);
    }
}
